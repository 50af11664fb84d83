/*
 * Defines a product record that Gson fills from the server's JSON and Realm stores locally, keyed
 * by id. Beyond the stored fields, it works out package-deal savings, line prices, a category
 * prefix taken from the SKU and a canonical web URL, and it supplies the links, titles, keywords
 * and metadata that the featurable and indexable interfaces ask for. Network calls go through
 * API.menuService. The related-product and product-by-SKU lookups save their results into the
 * default Realm on an io thread and deliver on the main thread. getRemoteData instead merges a
 * fresh copy into the stored product with the same SKU, using two transactions on a Realm the
 * caller passes in. Equality and hashing both look only at skuId.
 */
package com.rennolix.model

import android.net.Uri

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.model.request.Recommendation
import com.rennolix.model.response.RelatedProducts
import com.rennolix.service.API
import com.rennolix.util.BranchIndexable
import com.rennolix.util.stripDiacritics
import com.rennolix.util.toPriceString

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Product : RealmObject(), Featurable, BranchIndexable {
    /**
     * The id is the Realm primary key, so getProductById finds at most one row, and
     * copyToRealmOrUpdate overwrites any stored row that has the same id.
     */
    @PrimaryKey
    @SerializedName("_id")
    @Expose
    var id: String? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("sku_id")
    @Expose
    var skuId: String? = null
    @SerializedName("company")
    @Expose
    var company: String? = null
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("subtitle")
    @Expose
    var subtitle: String? = null
    @SerializedName("region")
    @Expose
    var region: String? = null
    @SerializedName("style")
    @Expose
    var style: String? = null
    @SerializedName("description")
    @Expose
    var description: String? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
    @SerializedName("image_large")
    @Expose
    var imageLarge: String? = null
    @SerializedName("featured_image")
    @Expose
    var featuredImage: String? = null
    @SerializedName("created")
    @Expose
    var created: String? = null
    @SerializedName("updated")
    @Expose
    var updated: String? = null
    @SerializedName("soldout")
    @Expose
    var soldout: Boolean = false
    @SerializedName("price")
    @Expose
    var price: Double? = null
    @SerializedName("pre_sale_tax")
    @Expose
    var preSaleTax: Double? = null
    @SerializedName("post_sale_tax")
    @Expose
    var postSaleTax: Double? = null
    @SerializedName("disabled")
    @Expose
    var disabled: Boolean = false
    @SerializedName("regular_price")
    @Expose
    var regularPrice: Double? = null
    @SerializedName("regular_sale_tax")
    @Expose
    var regularSaleTax: Double? = null
    @SerializedName("sale_tax")
    @Expose
    var saleTax: Double? = null
    @SerializedName("delivery_available")
    @Expose
    var deliveryAvailable: Boolean? = null

    @SerializedName("analytics")
    @Expose
    var algoliaAnalytics: AlgoliaAnalytics? = null
    @SerializedName("happy_hour")
    @Expose
    var happyHour: Boolean? = null
    @SerializedName("__v")
    @Expose
    var v: Int? = null
    @SerializedName("upc_code")
    @Expose
    var upcCode: String? = null
    @SerializedName("volume_label")
    @Expose
    var volume: String? = null
    @SerializedName("vintage")
    @Expose
    var vintage: String? = null
    @SerializedName("varietal")
    @Expose
    var varietal: String? = null
    @SerializedName("abv")
    @Expose
    var abv: String? = null
    @SerializedName("no_tax")
    @Expose
    var noTax: Boolean? = null
    @SerializedName("parent_company")
    @Expose
    var parentCompany: String? = null
    @SerializedName("brand")
    @Expose
    var brand: String? = null
    @SerializedName("featured_image_web")
    @Expose
    var featuredImageWeb: String? = null
    @SerializedName("rating")
    @Expose
    var rating: Int? = null
    @SerializedName("service_fee_override")
    @Expose
    var serviceFeeOverride: Int? = null
    @SerializedName("shipping")
    @Expose
    var isShipping: Boolean = false

    override fun branchType() = "product"

    @SerializedName("full_url")
    @Expose
    var fullURL: String? = null
    @SerializedName("url_title")
    @Expose
    var urlLastPath: String? = null
    @SerializedName("watermark")
    @Expose
    var watermarkImageURL: String? = null
    /**
     * This list has no JSON annotations; addToCategory fills it. categoryType reads its first
     * entry, and orMakeFullURL reads the URLs of all its entries.
     */
    var taggedCategories: RealmList<Category> = RealmList()

    @SerializedName("ordinal")
    @Expose
    var ordinal: Int? = null

    /**
     * This is a local-only ordering value with no JSON annotations; it starts at the largest Int
     * until something sets it.
     */
    var secondaryOrdinal: Int = Int.MAX_VALUE

    @SerializedName("volume_variants")
    @Expose
    var volumeVariants = RealmList<VolumeVariant>()

    @SerializedName("ingredients")
    @Expose
    var ingredients = RealmList<Ingredient>()

    @SerializedName("free_shipping")
    @Expose
    var freeShipping: Boolean = false

    @SerializedName("special_order")
    @Expose
    var isSpecialOrder: Boolean = false

    @SerializedName("is_recipe")
    @Expose
    var isRecipe: Boolean = false

    /**
     * The deal works as "buy packageBuyX, each costs packageCostsY". A zero here turns the deal
     * off in hasBuyXSaveYDeal.
     */
    @SerializedName("package_qty")
    @Expose
    var packageBuyX: Int = 0

    @SerializedName("package_item_price")
    @Expose
    var packageCostsY: Double = 0.0

    @SerializedName("is_tobacco")
    @Expose
    var isTobacco: Boolean = false

    /**
     * This is true only for a recipe that has at least one ingredient whose options still point at
     * products that aren't loaded. A product that isn't a recipe, or a recipe with no ingredients,
     * gives false.
     */
    val recipeNeedsLoad: Boolean
                get() {
        if (isRecipe) {
            val ings = ingredients
            if (ings.isNotEmpty()) {
                for (ing in ings) {
                    if (ing.hasOptionsWithUnloadedProducts) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Both checks are needed, because a package price at or above the unit price gives a savings
     * of zero or less. For example, price 10.0 with packageCostsY 10.0 gives 0.0 and no deal.
     */
    val hasBuyXSaveYDeal: Boolean
                get() = packageBuyX > 0 && packageSaveY > 0.0

    /**
     * This is the savings for one full package. For example, price 10.0, packageCostsY 8.0 and
     * packageBuyX 3 give (10 - 8) * 3 = 6.0. A missing price counts as 0.0.
     */
    val packageSaveY: Double
                get() = ((price ?: 0.0) - packageCostsY) * packageBuyX

    /**
     * This is a local quantity with no JSON annotations, and copy does not carry it over.
     */
    var qty: Int = 0

    /**
     * Savings apply only to whole packages. With the deal above, quantity 7 gives floor(7 / 3) = 2
     * packages, so 2 * 6.0 = 12.0, while quantity 2 gives 0.0.
     */
    fun savingsForQuantity(quantity: Int): Double {
        if (!hasBuyXSaveYDeal) {
            return 0.0
        }

        if (quantity < packageBuyX) {
            return 0.0
        }

        return packageSaveY * Math.floor(quantity / packageBuyX.toDouble())
    }

    /**
     * This is the plain total minus the package savings. For example, price 10.0 and quantity 7
     * give 70.0 - 12.0 = 58.0. With no price, the result is 0.0 minus any savings.
     */
    fun priceForQuantity(quantity: Int): Double {
        return (price ?: 0.0) * quantity - savingsForQuantity(quantity)
    }

    /**
     * Each read sends a new recommendation request for this single SKU; skuId and API.menuService
     * must both be non-null. The request runs on a new thread and the result arrives on the main
     * thread.
     */
    val addons: Observable<ArrayList<Product>>
        get() {
            val recommendation = Recommendation()
            val skus = recommendation.skus

            skus.add(skuId!!)

            return API.menuService!!.recommendation(recommendation).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

        }

    fun getRelatedProducts(
        addons: Boolean = true,
        similar: Boolean = true,
        sameBrand: Boolean = true
    ): Observable<RelatedProducts> {
        // The SKU is read here, on the calling thread, so the filter below compares against a
        // plain string instead of reading this object from the io thread. Realm does not allow
        // that for managed objects.
        val originalSKU = skuId

        // A null or empty SKU skips the network and emits one empty RelatedProducts.
        if (skuId.isNullOrEmpty()) {
            return Observable.just(RelatedProducts())
        }

        return API.menuService!!.related(
            skuId!!,
            addons,
            similar,
            sameBrand
        ).subscribeOn(Schedulers.newThread())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMap { respone ->
                val realm = Realm.getDefaultInstance()

                // Only products that have no stored row with the same id are written, so products
                // that are already stored keep their local data and are not overwritten by this
                // response.
                realm.executeTransaction {
                    listOf(respone.frequentlyBoughtTogether, respone.sameBrand, respone.similar).flatten()
                        .filter { getProductById(it.id!!, realm) == null }.forEach { realm.copyToRealmOrUpdate(it) }
                }

                realm.close()

                // The same-brand list can contain this product itself, so entries that share its
                // SKU are removed before the response is emitted.
                respone.sameBrand = respone.sameBrand.filter { it.skuId != originalSKU }

                return@flatMap Observable.just(respone)
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Adding a category that is already present does nothing. Otherwise the product takes the
     * category's analytics only when that value is non-null, so the most recently added category
     * that has analytics wins.
     */
    fun addToCategory(category: Category) {
        if (!taggedCategories.contains(category)) {
            taggedCategories.add(category)

            val algAnnalytics = category.algoliaAnalytics

            if (algAnnalytics != null) {
                this.algoliaAnalytics = algAnnalytics
            }
        }
    }

    /**
     * Two products are equal when their SKUs match with case taken into account; two products with
     * null SKUs are also equal. This matches hashCode, which returns 0 for a null SKU.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Product) {
            return false
        }

        return other.skuId.equals(skuId, false)
    }

    companion object {
        /**
         * The lookup is by primary key, so the first result is the only one, or the result is null
         * when there is no row.
         */
        fun getProductById(id: String, realm: Realm): Product? {
            val query = realm.where(Product::class.java)
                .equalTo("id", id)
                .findAll()

            if (query.size > 0) {
                return query[0]
            }

            return null
        }

        /**
         * skuId is not a primary key, so several rows could share it; the first match in query
         * order is returned.
         */
        fun getProductBySKU(sku: String, realm: Realm): Product? {
            val query = realm.where(Product::class.java)
                .equalTo("skuId", sku)
                .findAll()

            if (query.size > 0) {
                return query[0]
            }

            return null
        }

        /**
         * Every product in the response is written with copyToRealmOrUpdate on an io thread, which
         * overwrites stored rows with the same id. The list itself is then emitted on the main
         * thread.
         */
        fun getRemoteProductWithSKU(sku: String): Observable<ArrayList<Product>> {
            return API.menuService!!.product(sku).subscribeOn(Schedulers.newThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap { products ->
                    val realm = Realm.getDefaultInstance()
                    realm.executeTransaction {
                        for (product in products) {
                            realm.copyToRealmOrUpdate(product)
                        }
                    }
                    realm.close()
                    return@flatMap Observable.just(products)
                }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Copies the scalar and detail fields from otherProduct. It leaves id, skuId,
     * taggedCategories, volumeVariants, ingredients, the ordinals, qty and the analytics value
     * unchanged, so callers must update those lists separately.
     */
    fun copy(otherProduct: Product) {
        this.company = otherProduct.company
        this.created = otherProduct.created
        this.description = otherProduct.description
        this.featuredImage = otherProduct.featuredImage
        this.image = otherProduct.image
        this.imageLarge = otherProduct.imageLarge
        this.region = otherProduct.region
        this.style = otherProduct.style
        this.subtitle = otherProduct.subtitle
        this.title = otherProduct.title
        this.updated = otherProduct.updated
        this.varietal = otherProduct.varietal
        this.volume = otherProduct.volume
        this.soldout = otherProduct.soldout
        this.price = otherProduct.price
        this.preSaleTax = otherProduct.preSaleTax
        this.postSaleTax = otherProduct.postSaleTax
        this.disabled = otherProduct.disabled
        this.regularPrice = otherProduct.regularPrice
        this.saleTax = otherProduct.saleTax
        this.regularSaleTax = otherProduct.regularSaleTax
        this.deliveryAvailable = otherProduct.deliveryAvailable
        this.happyHour = otherProduct.happyHour
        this.v = otherProduct.v
        this.type = otherProduct.type
        this.upcCode = otherProduct.upcCode
        this.vintage = otherProduct.vintage
        this.abv = otherProduct.abv
        this.noTax = otherProduct.noTax
        this.parentCompany = otherProduct.parentCompany
        this.brand = otherProduct.brand
        this.featuredImageWeb = otherProduct.featuredImageWeb
        this.rating = otherProduct.rating
        this.serviceFeeOverride = otherProduct.serviceFeeOverride
        this.isShipping = otherProduct.isShipping
        this.fullURL = otherProduct.fullURL
        this.urlLastPath = otherProduct.urlLastPath
        this.watermarkImageURL = otherProduct.watermarkImageURL
        this.freeShipping = otherProduct.freeShipping
        this.isSpecialOrder = otherProduct.isSpecialOrder
        this.isRecipe = otherProduct.isRecipe
        this.packageBuyX = otherProduct.packageBuyX
        this.packageCostsY = otherProduct.packageCostsY
        this.isTobacco = otherProduct.isTobacco
    }

    /**
     * A non-null company wins even when it is empty; parentCompany is used only when company is
     * null.
     */
    val companyOrParentCompany: String?
        get() = if (company != null) {
            company
        } else {
            this.parentCompany
        }

    /**
     * The category comes from the text before the first dash in the SKU: "BE-1234" gives "BE".
     * Without a dash, it falls back to the first tagged category's tag, or to "" when there is no
     * tag or no category.
     */
    val categoryType: String
        get() {
            if (skuId != null) {
                if (skuId!!.contains("-")) {
                    val index = skuId!!.indexOf("-")
                    return skuId!!.substring(0, index)
                }
            }

            return if (taggedCategories.size > 0) taggedCategories.first()!!.tag ?: "" else ""
        }

    /**
     * This compares the category prefix with "BE", ignoring case. Any exception while reading it
     * counts as false.
     */
    val isBeer: Boolean
        get() = try {
            categoryType.equals("BE", true)
        } catch (exception: Exception) {
            false
        }

    /**
     * This is true when any one of parent company, brand or company matches a fixed company name,
     * ignoring case. Null fields never match.
     */
    val isAnheuserBusch: Boolean
        get() {
            val parentCompany = this.parentCompany
            val brand = this.brand
            val company = this.company
            return parentCompany.equals("Anheuser-Busch InBev", true) ||
                brand.equals("Anheuser-Busch InBev", true) ||
                company.equals("Anheuser-Busch InBev", true)
        }

    /**
     * Both urlLastPath and skuId are required, or the result is null. An existing fullURL is
     * returned if Uri.parse accepts it. Otherwise each tagged category's URL is tried as category
     * URL + "/" + urlLastPath + "/" + skuId, so "C", "p" and "S" give "C/p/S", and the first one
     * that parses is returned.
     */
    val orMakeFullURL: String?
        get() {
            if (urlLastPath != null && skuId != null) {
                try {
                    if (fullURL != null) {
                        try {
                            Uri.parse(fullURL)
                            return fullURL
                        } catch (exception: Exception) {
                            //Bad URL. Make a new one.
                        }

                    }

                    val baseURLs = taggedCategories.mapNotNull { it.fullURL }

                    val possibleURLStrings = baseURLs.map { it + "/" + urlLastPath + "/" + skuId }

                    for (url in possibleURLStrings) {
                        try {
                            Uri.parse(url)
                            return url
                        } catch (exception: Exception) {

                        }
                    }
                } catch (exception: Exception) {

                }

            }
            return null
        }

    /**
     * Every ingredient falls back to its default selection. getRemoteData calls this after it
     * reattaches the ingredients.
     */
    fun setIngredientSelectionsToDefault() {
        for (ingredient in ingredients) {
            ingredient.setSelectionToDefault()
        }
    }

    /**
     * Returns the variant that describes this product's own SKU, or null when none of the variants
     * matches.
     */
    fun volumeVariantProxy(): VolumeVariant? {
        return volumeVariants.firstOrNull { it.skuId == skuId }
    }

    /**
     * Adds price times quantity over the selected options of every ingredient. For example,
     * options priced 2.5 with quantity 2 and priced 1.0 with quantity 1 give 6.0. Each selected
     * option must have a product; a missing price counts as 0.0.
     */
    val subtotalOfSelectedIngredientOptions: Double
        get() = ingredients.flatMap { it.selectedOptions }.map { (it.product!!.price ?: 0.0) * it.quantity }.sum()

    /**
     * The transactions below run on the main thread, after observeOn, so the realm passed in must
     * be one that belongs to the main thread. The method emits this object itself, not the stored
     * row it updates.
     */
    fun getRemoteData(realm: Realm): Observable<Product> {
        // The SKU is captured as a plain string for the comparisons made inside the transactions.
        val sku = skuId ?: ""
        if (skuId.isNullOrEmpty()) {
            return Observable.just(this)
        }
        return API.menuService!!.product(skuId!!).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { productResponses ->
                realm.executeTransaction { _ ->
                    for (product in productResponses) {
                        // Only the response entry with this SKU is merged; other entries in the
                        // response are ignored.
                        if (product.skuId == sku) {
                            val oldProduct = getProductBySKU(sku, realm)

                            if (oldProduct != null) {
                                oldProduct.volumeVariants.clear()
                                // The stored product's variants are replaced with managed copies
                                // of the response's variants, so both point at the same Realm
                                // rows.
                                val realmVariantList = realm.copyToRealmOrUpdate(product.volumeVariants)
                                oldProduct.volumeVariants.addAll(realmVariantList)

                                // The stored ingredients are cleared here and added back in the
                                // second transaction, after their option products have been
                                // resolved.
                                oldProduct.ingredients.removeAll(oldProduct.ingredients)

                                //Add the updated variants to the stored products that the variants point to.

                                if (product.volumeVariants.isNotEmpty()) {
                                    //Only variants whose products are already stored are affected.
                                    val oldProductVariants = product.volumeVariants.filter { it.getProduct(realm) != null }
                                    // Stored products that these variants point to get any
                                    // variants they don't have yet, so sibling products share one
                                    // variant list.
                                    val affectedProducts = oldProductVariants.map { it.getProduct(realm)!! }

                                    for (product in affectedProducts) {
                                        for (variant in oldProduct.volumeVariants) {
                                            if (!product.volumeVariants.contains(variant)) {
                                                product.volumeVariants.add(variant)
                                            }
                                        }
                                    }
                                }

                                // The scalar fields are copied last; the lists were handled above
                                // because copy leaves them untouched.
                                oldProduct.copy(product)
                            }
                        }
                    }
                }

                // This is a separate transaction, so it sees the variants and scalar fields
                // committed by the first one.
                realm.executeTransaction { _ ->
                    for (product in productResponses) {
                        if (product.ingredients.isNotEmpty()) {
                            if (product.skuId == sku) {
                                val oldProduct = getProductBySKU(sku, realm)
                                if (oldProduct != null) {
                                    val options = product.ingredients.flatMap { it.options }
                                    for (option in options) {
                                        // Options whose product is not stored keep whatever
                                        // product they had. recipeNeedsLoad can then report that
                                        // the recipe still needs loading.
                                        val optionProduct = getProductById(option.productID, realm)
                                        if (optionProduct != null) {
                                            option.product = optionProduct
                                        }
                                    }
                                    oldProduct.ingredients.addAll(product.ingredients)
                                    oldProduct.setIngredientSelectionsToDefault()
                                }
                            }
                        }
                    }
                }
                return@flatMap Observable.just(this)
            }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The link uses the app's product scheme with the SKU as its path.
     */
    override fun getFeaturableLinkURL(): String {
        return "rennolix://product/$skuId"
    }

    override fun getFeaturableImageURL(): String? {
        return featuredImage
    }

    override fun branchCanonicalIdentifier(): String {
        return "product/$skuId"
    }

    /**
     * The canonical URL may be null when no valid URL can be found or built.
     */
    override fun branchCanonicalURL(): String? {
        return orMakeFullURL
    }

    /**
     * Gives "title - subtitle" when there is a subtitle, and otherwise the bare title.
     */
    override fun branchTitle(): String? {
        return if (!this.subtitle.isNullOrEmpty()) "$title - $subtitle" else this.title
    }

    override fun branchContentDescription(): String? {
        return this.description
    }

    override fun branchImageURL(): String? {
        return this.imageLarge
    }

    /**
     * The same deep link goes under both platform keys. A missing volume or SKU becomes the text
     * "undefined".
     */
    override fun branchIndexableMetadata(): HashMap<String, String>? {
        val meta = HashMap<String, String>()
        val price = this.price.toPriceString()
        val volume = this.volume ?: "undefined"
        val deeplink = "rennolix://product/$skuId"
        val sku = this.skuId ?: "undefined"

        meta["price"] = price
        meta["volume"] = volume
        meta["ios_url"] = deeplink
        meta["android_url"] = deeplink
        meta["product_sku"] = sku

        return meta
    }

    /**
     * Reports the regular price rather than the current price field.
     */
    override fun branchPrice(): Double? {
        return regularPrice
    }

    override fun branchKeywords(): ArrayList<String>? {
        val keywords = ArrayList<String>()
        try {
            val title = this.title
            if (title != null) {
                keywords.add(title)
            }
            val subtitle = this.subtitle
            if (subtitle != null) {
                keywords.add(subtitle)
            }
            val brand = this.brand
            if (brand != null) {
                keywords.add(brand)
            }
            val company = this.company
            if (company != null) {
                keywords.add(company)
            }
            val varietal = this.varietal
            if (varietal != null) {
                keywords.add(varietal)
            }
            val volume = this.volume
            if (volume != null) {
                keywords.add(volume)
            }
            keywords.addAll(this.taggedCategories.filter { it.name != null && it.name!!.isNotEmpty() }
                .map { it.name!! })
            // Adds a copy of every keyword gathered so far with its diacritics removed. Unchanged
            // copies are removed by distinct at the end.
            keywords.addAll(keywords.map { it.stripDiacritics() })
            // Splits every keyword, including the stripped copies, on spaces, "&", "/" and "+". It
            // keeps only pieces longer than two characters that are not "and" or "the", so "Gin &
            // Tonic" adds "Gin" and "Tonic".
            keywords.addAll(keywords.flatMap { it.split("[ &/+]".toRegex()) }.filter { it.length > 2 && !it.equals("and", true) && !it.equals("the", true) })
        } catch (e: Exception) {
            // A failure partway through is printed and not thrown again. Whatever keywords were
            // collected before it are still returned.
            e.printStackTrace()
        }
        // distinct keeps the first occurrence of each keyword, so the original fields come before
        // the split pieces.
        return ArrayList(keywords.distinct())
    }

    override fun branchRennolixDeeplink(): String {
        return "rennolix://product/$skuId"
    }

    override fun hashCode(): Int {
        // Based on skuId, and 0 when skuId is null.
        return this.skuId?.hashCode() ?: 0
    }
}
