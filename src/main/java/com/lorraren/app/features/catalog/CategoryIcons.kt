/*
 * Resolves a Category to an icon key, then to a bundled drawable resource and its dominant colour.
 * key first tries to read the key out of the image URL and accepts it only if it appears in all.
 * Otherwise it normalises the category name and scans keywords in order for a whole-word hit.
 * drawable turns the key into a resource name and looks it up by name. color decodes that drawable
 * once per key and keeps the result in colors, so later calls for the same key skip decoding.
 */
package com.lorraren.app.features.catalog

import android.content.Context
import android.graphics.BitmapFactory
import com.lorraren.app.core.utils.DominantColor
import java.text.Normalizer

object CategoryIcons {

    /**
     * Pairs of icon key and display label. key uses the first element to accept or reject a key
     * taken from a URL. Each key is also the stem of a "cat_" drawable name, with hyphens becoming
     * underscores.
     */
    val all: List<Pair<String, String>> = listOf(
        "epicerie" to "Epicerie",
        "fruits" to "Fruits",
        "bananes" to "Bananes & plantains",
        "agrumes" to "Agrumes",
        "ananas" to "Ananas",
        "pasteque" to "Pasteque",
        "avocats" to "Avocats",
        "noix-de-coco" to "Noix de coco",
        "legumes" to "Legumes",
        "legumes-feuilles" to "Legumes feuilles",
        "tomates" to "Tomates",
        "oignons" to "Oignons",
        "ail" to "Ail",
        "piments" to "Piments & epices",
        "pommes-de-terre" to "Pommes de terre",
        "mais" to "Mais",
        "arachides" to "Arachides",
        "viande" to "Viande",
        "volaille" to "Volaille",
        "charcuterie" to "Charcuterie",
        "poisson" to "Poisson",
        "fruits-de-mer" to "Fruits de mer",
        "oeufs" to "Oeufs",
        "lait" to "Lait",
        "fromage" to "Fromage",
        "beurre" to "Beurre",
        "pain" to "Pain",
        "viennoiseries" to "Viennoiseries",
        "riz" to "Riz",
        "cereales" to "Cereales & farines",
        "pates" to "Pates",
        "huile" to "Huiles",
        "sel" to "Sel & condiments",
        "sucre" to "Sucre & miel",
        "conserves" to "Conserves",
        "plats-cuisines" to "Plats cuisines",
        "boissons" to "Boissons",
        "jus" to "Jus",
        "eau" to "Eau",
        "biere" to "Bieres",
        "vin" to "Vins",
        "spiritueux" to "Spiritueux",
        "champagne" to "Champagne",
        "cafe" to "Cafe",
        "the" to "The & infusions",
        "chocolat" to "Chocolat",
        "biscuits" to "Biscuits",
        "confiserie" to "Confiserie",
        "bonbons" to "Bonbons",
        "glaces" to "Glaces",
        "surgeles" to "Surgeles",
        "snacks" to "Snacks",
        "bebe" to "Bebe",
        "hygiene" to "Hygiene",
        "soins" to "Soins du corps",
        "dentaire" to "Hygiene dentaire",
        "beaute" to "Beaute",
        "entretien" to "Entretien",
        "menage" to "Menage",
        "papier" to "Papier & mouchoirs",
        "lessive" to "Lessive",
        "sante" to "Sante",
        "cuisine" to "Cuisine",
        "electronique" to "Telephonie",
        "electricite" to "Electricite",
        "piles" to "Piles",
        "quincaillerie" to "Quincaillerie",
        "papeterie" to "Papeterie",
        "scolaire" to "Fournitures scolaires",
        "vetements" to "Vetements",
        "chaussures" to "Chaussures",
        "animaux" to "Animaux",
        "jouets" to "Jouets",
        "cadeaux" to "Cadeaux",
        "gaz" to "Gaz",
        "emballage" to "Emballages",
        "divers" to "Divers"
    )

    /**
     * Pairs of name keyword and icon key, scanned in list order, and the first hit wins.
     * Multi-word phrases therefore sit before their single words: "Fruits de mer" matches "fruits
     * de mer" first and maps to fruits-de-mer rather than fruits.
     */
    private val keywords: List<Pair<String, String>> = listOf(
        "fruits de mer" to "fruits-de-mer",
        "crevette" to "fruits-de-mer",
        "pomme de terre" to "pommes-de-terre",
        "pommes de terre" to "pommes-de-terre",
        "patate" to "pommes-de-terre",
        "noix de coco" to "noix-de-coco",
        "coco" to "noix-de-coco",
        "plats cuisines" to "plats-cuisines",
        "legumes feuilles" to "legumes-feuilles",
        "feuille" to "legumes-feuilles",
        "fruit" to "fruits",
        "banane" to "bananes",
        "plantain" to "bananes",
        "agrume" to "agrumes",
        "orange" to "agrumes",
        "citron" to "agrumes",
        "ananas" to "ananas",
        "pasteque" to "pasteque",
        "avocat" to "avocats",
        "legume" to "legumes",
        "tomate" to "tomates",
        "oignon" to "oignons",
        "ail" to "ail",
        "piment" to "piments",
        "epice" to "piments",
        "mais" to "mais",
        "arachide" to "arachides",
        "boucherie" to "viande",
        "viande" to "viande",
        "boeuf" to "viande",
        "poulet" to "volaille",
        "volaille" to "volaille",
        "charcuterie" to "charcuterie",
        "poisson" to "poisson",
        "poissonnerie" to "poisson",
        "oeuf" to "oeufs",
        "laitier" to "lait",
        "lait" to "lait",
        "yaourt" to "lait",
        "fromage" to "fromage",
        "beurre" to "beurre",
        "boulangerie" to "pain",
        "pain" to "pain",
        "viennoiserie" to "viennoiseries",
        "riz" to "riz",
        "cereale" to "cereales",
        "farine" to "cereales",
        "semoule" to "cereales",
        "pate" to "pates",
        "spaghetti" to "pates",
        "huile" to "huile",
        "sel" to "sel",
        "condiment" to "sel",
        "assaisonnement" to "sel",
        "cube" to "sel",
        "sucre" to "sucre",
        "miel" to "sucre",
        "conserve" to "conserves",
        "boisson" to "boissons",
        "soda" to "boissons",
        "jus" to "jus",
        "eau" to "eau",
        "biere" to "biere",
        "vin" to "vin",
        "alcool" to "spiritueux",
        "spiritueux" to "spiritueux",
        "whisky" to "spiritueux",
        "liqueur" to "spiritueux",
        "champagne" to "champagne",
        "cafe" to "cafe",
        "the" to "the",
        "infusion" to "the",
        "chocolat" to "chocolat",
        "biscuit" to "biscuits",
        "gateau" to "biscuits",
        "confiserie" to "confiserie",
        "bonbon" to "bonbons",
        "glace" to "glaces",
        "surgele" to "surgeles",
        "snack" to "snacks",
        "chips" to "snacks",
        "aperitif" to "snacks",
        "bebe" to "bebe",
        "puericulture" to "bebe",
        "hygiene" to "hygiene",
        "savon" to "hygiene",
        "soin" to "soins",
        "corps" to "soins",
        "dent" to "dentaire",
        "dentaire" to "dentaire",
        "beaute" to "beaute",
        "cosmetique" to "beaute",
        "parfum" to "beaute",
        "entretien" to "entretien",
        "nettoyage" to "entretien",
        "detergent" to "entretien",
        "menage" to "menage",
        "papier" to "papier",
        "mouchoir" to "papier",
        "lessive" to "lessive",
        "sante" to "sante",
        "pharmacie" to "sante",
        "cuisine" to "cuisine",
        "ustensile" to "cuisine",
        "telephone" to "electronique",
        "telephonie" to "electronique",
        "electronique" to "electronique",
        "electricite" to "electricite",
        "ampoule" to "electricite",
        "pile" to "piles",
        "quincaillerie" to "quincaillerie",
        "outil" to "quincaillerie",
        "papeterie" to "papeterie",
        "bureau" to "papeterie",
        "scolaire" to "scolaire",
        "fourniture" to "scolaire",
        "vetement" to "vetements",
        "textile" to "vetements",
        "chaussure" to "chaussures",
        "animal" to "animaux",
        "animaux" to "animaux",
        "jouet" to "jouets",
        "cadeau" to "cadeaux",
        "gaz" to "gaz",
        "emballage" to "emballage",
        "epicerie" to "epicerie",
        "alimentation" to "epicerie",
        "divers" to "divers"
    )

    /**
     * Captures the lowercase letters, digits and hyphens between "category-icons/" and ".png". For
     * example ".../category-icons/noix-de-coco.png" yields "noix-de-coco".
     */
    private val keyPattern = Regex("category-icons/([a-z0-9-]+)\\.png")

    /**
     * Cache of dominant colours keyed by icon key. A null value is stored on purpose, meaning
     * "already computed, no colour", which containsKey can tell apart from a missing entry.
     */
    private val colors = HashMap<String, Int?>()

    fun key(category: Category): String? {
        val url = category.imageUrl
        if (url != null) {
            val key = keyPattern.find(url)?.groupValues?.get(1)
            // A key from the URL that is not listed in all is ignored, and matching falls back to
            // the category name.
            if (key != null && all.any { it.first == key }) return key
        }
        // Strip accents and turn every non-letter into a space so keywords match as whole words
        val text = Normalizer.normalize(category.name, Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "")
            .lowercase()
            .map { if (it.isLetter()) it else ' ' }
            .joinToString("")
        // Spaces around the text let keywords at the very start or end match as whole words.
        val padded = " $text "
        // Each keyword is tried bare and with an "s" or "x" suffix to catch plurals. For example
        // "Produits laitiers" becomes " produits laitiers ", where "laitier"+"s" matches and gives
        // "lait". Returns null when no keyword matches.
        return keywords.firstOrNull { padded.contains(" ${it.first} ") || padded.contains(" ${it.first}s ") || padded.contains(" ${it.first}x ") }?.second
    }

    /**
     * Returns 0 when there is no key, and getIdentifier also returns 0 when no drawable has that
     * name. Callers must treat 0 as "no icon". For example "noix-de-coco" is looked up as
     * cat_noix_de_coco, since resource names cannot contain hyphens.
     */
    fun drawable(context: Context, category: Category): Int {
        val key = key(category) ?: return 0
        return context.resources.getIdentifier(
            "cat_" + key.replace('-', '_'), "drawable", context.packageName
        )
    }

    fun color(context: Context, category: Category): Int? {
        val key = key(category) ?: return null
        // containsKey, rather than a null check, makes a cached null return at once instead of
        // decoding again.
        if (colors.containsKey(key)) return colors[key]
        val resId = drawable(context, category)
        val color = if (resId != 0) {
            // decodeResource may return null, in which case the colour is null and that null is
            // cached too.
            BitmapFactory.decodeResource(context.resources, resId)?.let { DominantColor.of(it) }
        } else {
            null
        }
        // The result is cached under the key rather than the category, so every category that
        // resolves to the same key shares one colour.
        colors[key] = color
        return color
    }
}
