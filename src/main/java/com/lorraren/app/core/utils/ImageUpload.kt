/*
 * Prepares picked images for sending. load decodes a content Uri into a software bitmap whose
 * longer edge is at most 1200 px. compress turns any bitmap into JPEG bytes within the same bound.
 * upload compresses off the caller's thread, sends the bytes through ApiClient.upload and returns
 * the URL from the reply.
 */
package com.lorraren.app.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import com.lorraren.app.core.network.ApiClient
import com.lorraren.app.core.network.ApiError
import com.lorraren.app.core.network.uploadedUrl
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageUpload {

    /** Charge et réduit une image en bitmap (≤1200 px) ; null en cas d'échec. */
    suspend fun load(context: Context, uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
        // Any decoding failure, such as an unreadable Uri or an unsupported format, returns null
        // instead of throwing.
        runCatching {
            // The header callback runs before any pixels are decoded, so the target size comes
            // from the source dimensions.
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(context.contentResolver, uri)) { decoder, info, _ ->
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                val size = info.size
                val maxEdge = 1200f
                // The image is only ever shrunk. A 4000×3000 source gets scale 0.3 and decodes at
                // 1200×900, while an 800×600 source keeps scale 1.
                val scale = minOf(1f, maxEdge / maxOf(size.width, size.height))
                decoder.setTargetSize((size.width * scale).toInt(), (size.height * scale).toInt())
            }
        }.getOrNull()
    }

    /** Compresse en JPEG ≤1200 px, qualité 82 par défaut. */
    fun compress(bitmap: Bitmap, quality: Int = 82): ByteArray {
        val maxEdge = 1200f
        val scale = minOf(1f, maxEdge / maxOf(bitmap.width, bitmap.height))
        // Bitmaps from load are already within bounds and pass through unchanged. A 2400×1600
        // bitmap becomes 1200×800 with filtering.
        val resized = if (scale < 1f) Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true) else bitmap
        val out = ByteArrayOutputStream()
        resized.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }

    /** Envoie l'image compressée puis renvoie son URL. */
    suspend fun upload(bitmap: Bitmap, bucket: String, fileName: String = "photo.jpg"): String {
        // Compression runs on the Default dispatcher.
        val jpeg = withContext(Dispatchers.Default) { compress(bitmap) }
        val json = ApiClient.upload(jpeg, fileName = fileName, mimeType = "image/jpeg", bucket = bucket)
        // A reply without an uploaded URL becomes an ApiError. It carries the server's error field
        // when present, or a fixed message otherwise.
        return json.uploadedUrl ?: throw ApiError(null, json["error"].nonEmpty ?: "Echec de l'envoi de l'image")
    }
}
