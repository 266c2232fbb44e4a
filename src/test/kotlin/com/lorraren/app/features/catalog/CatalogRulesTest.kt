/*
 * Unit checks of the catalog's parsing and formatting. They cover CatalogRepository.product
 * reading product JSON, variant grouping, the discount percent, Parcel round trips, category icon
 * lookup and Format output. The API base URL property is set before each test because image URLs
 * on local hosts are rewritten onto its host.
 */
package com.lorraren.app.features.catalog

import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import com.lorraren.app.R
import com.lorraren.app.core.network.Json
import com.lorraren.app.core.utils.Format
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CatalogRulesTest {

    @Before
    fun pointAtApi() { System.setProperty("lorraren.apiBaseUrl", "http://api.test:8080/api") }

    @After
    fun tearDown() { System.clearProperty("lorraren.apiBaseUrl") }

    /**
     * Goes through Json.parse first, so each test can feed raw JSON text.
     */
    private fun parse(json: String) = CatalogRepository.product(Json.parse(json))

    @Test
    fun productReadsFallbackFieldsImagesAndStock() {
        // A numeric id is read as a string, a blank designation falls back to name, and
        // stockQuantity 0 makes the product unavailable.
        val p = parse("""{"id":7,"designation":"","name":"Savon","categoryId":"4","stockQuantity":0,
            "images":[{"path":"http://localhost:9000/p/a.jpg"},"","http://minio:9000/p/c.jpg",
            {"id":"i9","path":"d.jpg","variantId":"v1","isPrimary":true}]}""")
        assertEquals("7", p.id)
        assertEquals("Savon", p.name)
        assertEquals("4", p.categoryId)
        assertFalse(p.isAvailable)
        // Plain string images get the id img_ plus their index, and the first one is primary.
        // Blank entries are skipped without renumbering, so c.jpg is img_2. The localhost and
        // minio hosts become the API host while keeping port 9000. Object entries keep their own
        // id, path, variant and primary flag.
        assertEquals(listOf(
            ProductImage("img_0", "http://api.test:9000/p/a.jpg", null, true),
            ProductImage("img_2", "http://api.test:9000/p/c.jpg", null, false),
            ProductImage("i9", "d.jpg", "v1", true),
        ), p.images)
        // imageUrl is the first image's URL.
        assertEquals("http://api.test:9000/p/a.jpg", p.imageUrl)

        // A category object wins over categoryId, and a stock given as the string 3 still counts
        // as available.
        val q = parse("""{"designation":"Riz","name":"x","category":{"id":"9"},"categoryId":"4","stockQuantity":"3","images":[]}""")
        assertEquals("Riz", q.name)
        assertEquals("9", q.categoryId)
        assertTrue(q.isAvailable)
    }

    @Test
    fun variantsGroupByTypeInBothForms() {
        fun groups(p: Product) = p.variants.map { g -> g.type to g.items.map { "${it.type}:${it.id}" } }
        // Keyed form: each key names the type of its items; color comes out before weight although
        // weight is listed first.
        val keyed = parse("""{"variants":{"weight":[{"id":"w1","value":"5 kg","priceModifier":-100}],
            "color":[{"id":"c1","variantValue":"Rouge","variantLabel":"Rouge vif","variantMeta":"#f00","isDefault":true}]}}""")
        assertEquals(listOf("color" to listOf("color:c1"), "weight" to listOf("weight:w1")), groups(keyed))
        val red = keyed.variants[0].items[0]
        // variantValue and variantLabel fill value and label, and displayName prefers the label.
        // The weight item has no label, so its displayName falls back to value.
        assertEquals(listOf("Rouge", "Rouge vif", "#f00", "Rouge vif"), listOf(red.value, red.label, red.meta, red.displayName))
        assertTrue(red.isDefault)
        assertEquals("5 kg" to -100.0, keyed.variants[1].items[0].let { it.displayName to it.priceModifier })

        // List form: variantType wins over type, and an item with neither goes to other. Groups
        // keep the order in which each type first appears: size, color, other.
        val listed = parse("""{"variants":[{"id":"a","variantType":"size","type":"x"},{"id":"b","type":"color"},
            {"id":"c"},{"id":"d","variantType":"size"}]}""")
        assertEquals(listOf("size" to listOf("size:a", "size:d"), "color" to listOf("color:b"), "other" to listOf("other:c")), groups(listed))
    }

    @Test
    fun discountOnlyWhenOriginalPriceIsPositiveAndAbovePrice() {
        // 1000 against 3000 is 66.67 percent off, rounded to 67. An equal or higher price, a zero
        // original or no original gives null.
        fun off(price: Double, original: Double?) = parse("""{"price":$price,"originalPrice":$original}""").discountPercent
        assertEquals(20, off(4000.0, 5000.0))
        assertEquals(67, off(1000.0, 3000.0))
        assertNull(off(5000.0, 5000.0))
        assertNull(off(5000.0, 4000.0))
        assertNull(off(-5.0, 0.0))
        assertNull(off(4000.0, null))
    }

    @Test
    fun productsSurviveOneParcelTogether() {
        val full = parse("""{"id":"1","designation":"Riz","brand":"Or","price":900,"originalPrice":1000,"unit":"sac",
            "stockQuantity":5,"isPromo":true,"images":["a.jpg"],
            "variants":{"size":[{"id":"s","value":"S","priceModifier":50,"stockQuantity":2,"isDefault":true}]}}""")
        val bare = parse("""{"id":"2","name":"Sel","price":100,"isNew":true}""")
        // Both products go into one parcel back to back, so each read must consume exactly what
        // its write put in, or the second product comes out wrong.
        val parcel = Parcel.obtain()
        full.writeToParcel(parcel, 0)
        bare.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(full, Product.CREATOR.createFromParcel(parcel))
        assertEquals(bare, Product.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }

    @Test
    fun categoryIconComesFromKnownUrlKeyThenWholeWordsOfName() {
        fun key(name: String, url: String? = null) = CategoryIcons.key(Category("1", name, url, 0))
        // A category-icons URL with a known file name wins over the name, even when the name is
        // Riz.
        assertEquals("huile", key("Riz", "http://h/category-icons/huile.png"))
        // An unknown URL key falls back to the name, and Thé without its accent gives the.
        assertEquals("the", key("Thé & Infusions", "http://h/category-icons/inconnu.png"))
        assertEquals("fruits-de-mer", key("Fruits de mer"))
        // Names map onto keys by known words, so Gâteaux secs uses the biscuits icon; a name that
        // matches nothing gives null.
        assertEquals("biscuits", key("Gâteaux secs"))
        assertEquals("epicerie", key("Epicerie fine"))
        assertNull(key("Pièces auto"))
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // drawable turns the key into a resource id, matching Crevettes to the seafood icon, and
        // gives 0 when there is no key.
        assertEquals(R.drawable.cat_fruits_de_mer, CategoryIcons.drawable(ctx, Category("1", "Crevettes", null, 0)))
        assertEquals(0, CategoryIcons.drawable(ctx, Category("1", "Pièces auto", null, 0)))

        // getIcon is a separate lookup with its own fallback, ic_category, for names it does not
        // know.
        fun icon(name: String) = Category("1", name, null, 0).getIcon()
        assertEquals(R.drawable.ic_water, icon("Boissons et eau"))
        assertEquals(R.drawable.ic_rice, icon("Riz"))
        assertEquals(R.drawable.ic_category, icon("Autres"))
    }

    @Test
    fun moneyRoundsToWholeFrancsWithNoBreakSpacesAndTimeIs24Hours() {
        // Amounts round to whole francs, so 12499.6 gives 12 500 and 0.4 gives 0, and the
        // thousands are split by the no-break space U+00A0.
        assertEquals("12\u00A0500 FCFA", Format.fcfa(12499.6))
        assertEquals("0 FCFA", Format.fcfa(0.4))
        assertEquals("-1\u00A0500 FCFA", Format.fcfa(-1500.0))
        val at = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 21, 7, 30) }.time
        assertEquals("21:07", Format.time(at))
        // The date format writes the month name in French.
        assertEquals("5 mars 2024 21:07", Format.date(at, time = true))
    }
}
