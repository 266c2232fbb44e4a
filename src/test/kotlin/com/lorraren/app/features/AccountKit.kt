package com.lorraren.app.features

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.lorraren.app.AppTest
import com.lorraren.app.design.TextFieldView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

// Steps shared by the account-area job tests (Account*Test).

fun AppTest.back() {
    activity.onBackPressedDispatcher.onBackPressed()
    idle()
}

/** The input of the TextFieldView labelled [label]. */
fun AppTest.field(label: String): EditText {
    var v: View? = findText(label) ?: throw AssertionError("no field \"$label\": ${texts()}")
    while (v != null && v !is TextFieldView) v = v.parent as? View
    return (v as TextFieldView).edit
}

/** Answers the photo picker the screen just opened with a real image, as a content URI like the system picker's. */
fun AppTest.pickImage() {
    val request = shadowOf(activity).nextStartedActivityForResult ?: throw AssertionError("no picker opened")
    val file = File(activity.cacheDir, "pick${System.nanoTime()}.png")
    ImageIO.write(BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", file)
    val uri = Uri.parse("content://media.test/picked/${file.name}")
    shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    idle()
}

fun AppTest.dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** Every view under [root], depth first. */
fun viewsUnder(root: View): Sequence<View> = sequence {
    yield(root)
    if (root is android.view.ViewGroup) for (i in 0 until root.childCount) yieldAll(viewsUnder(root.getChildAt(i)))
}

/** Picks [title] in the popup menu the screen just opened. */
fun AppTest.popupItem(title: String) {
    val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
    val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.single { it.title == title }
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    idle()
}
