/*
 * Defines the menu category model, which is stored in Realm and read from JSON with Gson.
 * Companion functions look categories up locally by id, tag, fuzzy name or gift flag. Other
 * companion functions fetch categories and their products from API.menuService on background
 * schedulers, write them into the default Realm and deliver results on the Android main thread.
 * Products are linked to a category and found again by matching taggedCategories.id. Two built-in
 * categories, top picks and search results, are created on first request and sort by
 * secondaryOrdinal instead of ordinal.
 */
package com.rennolix.model

import android.net.Uri
import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.rennolix.service.API
import com.rennolix.util.BranchIndexable
import com.rennolix.util.DisplayOptionConverter
import com.rennolix.util.stripDiacritics
import com.rennolix.util.toFuzzyString

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Objects built through the constructor start enabled, with ordinal Int.MAX_VALUE and empty lists,
 * until JSON or code overwrites those values.
 */
open class Category : RealmObject(), BranchIndexable {
    companion object {
        const val moreCategoryID = "59a8c3684505d2893ab4c599"
        const val beerCategoryID = "5769c97729c54c2b71db6f00"
        const val spiritsCategoryID = "5769c97729c54c2b71db6ef5"
        const val wineCategoryID = "59a654babdbc1b69696e58c3"
        const val emjayCategoryID = "5e8e7954bf96a64311e60620"

        const val topPicksTag = "_T"
        const val topPicksName = "Top Picks"
        const val topPicksID = "_toppicks"

        const val searchResultsTag = "_S"
        const val searchResultsName = "Search Results"
        const val searchResultID = "_searchResults"

        /**
         * id is the primary key, so there is at most one match: the first element or null.
         */
        fun getCategoryById(id: String, realm: Realm): Category? {
            val categories = realm.where(Category::class.java).equalTo("id", id).findAll()
            if (categories.size > 0) {
                return categories.get(0)
            } else {
                return null
            }
        }

        /**
         * tag is not a key, so if several categories share a tag, the first in Realm's result
         * order wins.
         */
        fun getCategoryByTag(tag: String, realm: Realm): Category? {
            val categories = realm.where(Category::class.java).equalTo("tag", tag).findAll()
            if (categories.size > 0) {
                return categories[0]
            }
            return null
        }

        /**
         * The argument is compared to toFuzzyString() of each main-menu name, so callers must pass
         * an already-fuzzy string; the first match in menu order is returned.
         */
        fun getCategoryByFuzzyName(fuzzyName: String, realm: Realm): Category? {
            for (category in Menu.mainMenuCategories(realm)) {
                if (fuzzyName == category.name.toFuzzyString()) {
                    return category
                }
            }
            return null
        }

        /**
         * If several categories carry the gift flag, the first one found is returned.
         */
        fun getGiftCategory(realm: Realm): Category? {
            val categories = realm.where(Category::class.java).equalTo("gift", true).findAll()
            if (categories.size > 0) {
                return categories.get(0)
            } else {
                return null
            }
        }

        /**
         * The request runs on a new thread and the response is handled on io. A category already
         * stored under the response id is left as it is and returned detached. Otherwise three
         * transactions run in order: store the category, store its products, then link the stored
         * products to the stored category.
         */
        fun getRemoteCategoryWithURL(url: String): Observable<Category> {
            return API.menuService!!
                    .categoryURL(url)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.io())
                    .flatMap { response ->
                        val realm = Realm.getDefaultInstance()
                        // A missing id becomes an empty string, which matches nothing, so the
                        // response's own unmanaged category is used.
                        val category = getCategoryById(response.category.id ?: "", realm) ?: response.category

                        if (!category.isManaged) {
                            realm.executeTransaction {
                                category.count = response.count
                                category.enabled = false

                                realm.copyToRealmOrUpdate(category)
                            }

                            // Products are numbered 0, 1, 2… in response order, so three products
                            // get ordinals 0 to 2.
                            realm.executeTransaction {
                                var ordinal = 0

                                for (product in response.products) {

                                    product.ordinal = ordinal

                                    ordinal++

                                    realm.copyToRealmOrUpdate(product)
                                }
                            }
                            realm.executeTransaction {
                                // The managed copy has to be fetched again because
                                // copyToRealmOrUpdate stored a copy and left `category` unmanaged.
                                // The !! relies on the first transaction having stored it under
                                // this id.
                                val cachedCategory = getCategoryById(response.category.id ?: "", realm)!!

                                response.products
                                        .map { it.id!! }
                                        .map { Product.getProductById(it, realm) }
                                        .forEach {
                                            // Products that could not be found again are skipped
                                            // rather than linked.
                                            if (it == null) return@forEach

                                            it.addToCategory(cachedCategory)
                                        }
                            }
                        }
                        // A managed result is detached so it stays readable after the Realm is
                        // closed and the result is handed to the main thread.
                        val result = if (category.isManaged) realm.copyFromRealm(category) else category
                        realm.close()
                        Observable.just(result)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * The tag is upper-cased before the request. Unlike the URL variant, the count and product
         * links are written even when the category already exists locally, and only the id is
         * emitted.
         */
        fun getRemoteCategoryWithTag(tag: String): Observable<String> {
            return API.menuService!!
                    .categoryTag(tag.toUpperCase())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.io())
                    .flatMap { response->
                        val categoryID = response.category.id!!

                        val realm = Realm.getDefaultInstance()

                        realm.executeTransaction {
                            // A category already stored keeps its local fields; only new ones are
                            // inserted, and they are inserted disabled.
                            if (getCategoryById(categoryID, realm) == null) {
                                val category = realm.copyToRealm(response.category)
                                category.enabled = false
                            }
                        }

                        realm.executeTransaction {
                            getCategoryById(categoryID, realm)!!.count = response.count
                        }

                        realm.executeTransaction {
                            val category = getCategoryById(categoryID, realm)!!

                            // Products already stored are reused as they are and new ones are
                            // copied in. No ordinals are assigned here.
                            response.products
                                    .map { Product.getProductById(it.id!!, realm) ?: realm.copyToRealm(it)}
                                    .forEach {
                                        it.addToCategory(category)
                                    }
                        }
                        realm.close()
                        Observable.just(categoryID)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * Writes only when the category is unknown locally. A known category returns its id
         * without changing its products or count.
         */
        fun getRemoteCategoryWithID(id: String): Observable<String> {
            return API.menuService!!
                    .getRemoteCategory(id)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.io())
                    .flatMap { response->
                        val category = response.category
                        val categoryID = category.id!!

                        val realm = Realm.getDefaultInstance()

                        if (getCategoryById(categoryID, realm) == null) {
                            realm.executeTransaction {
                                val c = realm.copyToRealm(category)
                                c.enabled = false

                                response.products
                                        .map { Product.getProductById(it.id!!, realm) ?: realm.copyToRealm(it)}
                                        .forEach {
                                            it.addToCategory(c)
                                        }
                            }
                        }

                        realm.close()

                        Observable.just(categoryID)

                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * Get-or-create. The Realm must be writable, so the method joins the caller's open
         * transaction or opens its own. Int.MIN_VALUE puts the category first in any ascending
         * ordinal sort.
         */
        fun getTopPicksCategory(realm: Realm): Category {
            var category = getCategoryById(topPicksID, realm)

            if (category != null) {
                return category
            }

            // The flag makes sure only a transaction started here is committed, so a caller's
            // transaction is never closed from inside.
            var transaction = false
            if (!realm.isInTransaction) {
                realm.beginTransaction()
                transaction = true
            }

            category = realm.createObject(Category::class.java, topPicksID)

            category.enabled = false
            category.ordinal = Int.MIN_VALUE
            category.tag = topPicksTag
            category.name = topPicksName
            category.displayOptions.add(CategoryDisplayOption("MAIN_MOBILE"))

            if (transaction)
                realm.commitTransaction()

            return category
        }

        /**
         * Same get-or-create pattern as top picks, but no display option is added.
         */
        fun getSearchResultsCategory(realm: Realm): Category {
            var category = getCategoryById(searchResultID, realm)

            if (category != null) {
                return category
            }

            var transaction = false
            if (!realm.isInTransaction) {
                realm.beginTransaction()
                transaction = true
            }

            category = realm.createObject(Category::class.java, searchResultID)

            category.enabled = false
            category.ordinal = Int.MIN_VALUE
            category.tag = searchResultsTag
            category.name = searchResultsName

            realm.insert(category)

            if (transaction)
                realm.commitTransaction()

            return category
        }

        /**
         * Each key of the JSON reply holds one CategoryResponseItem, and every item is returned
         * whether or not it could be linked locally.
         */
        fun load(ids: List<String>, page: Int, productsPerPage: Int): Observable<ArrayList<CategoryResponseItem>> {
            // Fetches one page of products for each of the given category ids
            val params = HashMap<String, Any>()
            params.put("ids", ids)
            params.put("page", page)
            params.put("hitsPerPage", productsPerPage)

            return API.menuService!!
                    .category(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .map<ArrayList<CategoryResponseItem>> { jsonResponse ->

                        val ret = ArrayList<CategoryResponseItem>()

                        // The Realm is closed in finally, so it is released even when
                        // deserialization or the transaction throws.
                        val realm = Realm.getDefaultInstance()

                        try {
                        if (realm != null) {
                            realm.executeTransaction {
                                for (key in jsonResponse.keySet()) {
                                    // The TypeToken tells Gson to read
                                    // RealmList<CategoryDisplayOption> fields through
                                    // DisplayOptionConverter.
                                    val type = object : TypeToken<RealmList<CategoryDisplayOption>>() {

                                    }.type
                                    val createdObject = GsonBuilder().registerTypeAdapter(type, DisplayOptionConverter()).create().fromJson(jsonResponse.get(key), CategoryResponseItem::class.java)

                                    if (createdObject == null) {
                                        Log.e("Category", "Error deserializing CategoryResponseItem")
                                        // Skip this entry
                                        continue
                                    }

                                    val categoryID = createdObject.category?.id ?: ""
                                    // Products are attached only when the category already exists
                                    // locally; otherwise the item is returned with nothing stored.
                                    val category = Category.getCategoryById(categoryID, realm)

                                    // Products continue numbering from the first index of this page
                                    var ordinal = page * productsPerPage

                                    if (category != null) {
                                        createdObject.products?.forEach {
                                            it.ordinal = ordinal++
                                            it.addToCategory(category)

                                            realm.copyToRealmOrUpdate(it)
                                        }
                                    }
                                    ret.add(createdObject)
                                }
                            }
                        }
                        } finally {
                            realm.close()
                        }

                        ret
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
    /**
     * Requires a non-null id. The fetched filter sets are assigned to this object, the object is
     * written back with copyToRealmOrUpdate, and the same instance is emitted.
     */
    fun loadFilters(): Observable<Category> {
        return API.menuService!!
                .filterset(id!!)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .flatMap { response ->
                    filters = response

                    val realm = Realm.getDefaultInstance()

                    realm.executeTransaction {
                        realm.copyToRealmOrUpdate(this)
                    }

                    realm.close()

                    Observable.just(this)
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The primary key is what the lookups and copyToRealmOrUpdate in this class match on.
     */
    @PrimaryKey
    @SerializedName("_id")
    @Expose
    var id: String? = null

    @SerializedName("parent_id")
    @Expose
    var parentID: String? = null

    @SerializedName("tag")
    @Expose
    var tag: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("subtitle")
    @Expose
    var subtitle: String? = null

    @SerializedName("icon")
    @Expose
    var icon: String? = null

    /**
     * Holds only the trailing path; fullURL adds the site prefix.
     */
    @SerializedName("url")
    @Expose
    var urlLastPath: String? = null

    @SerializedName("pagesLoaded")
    @Expose
    var pagesLoaded = 0

    @SerializedName("ordinal")
    @Expose
    var ordinal = 0

    /**
     * Filled from the JSON "products" array. The product queries in this class go through
     * taggedCategories instead of this list.
     */
    @SerializedName("products")
    @Expose
    var initialProducts = RealmList<Product>()

    @SerializedName("enabled")
    @Expose
    var enabled: Boolean = false

    @SerializedName("root_category_display")
    @Expose
    var displayOptions = RealmList<CategoryDisplayOption>()

    @SerializedName("count")
    @Expose
    var count: Int = 0

    @SerializedName("created")
    @Expose
    var created: String? = null

    @SerializedName("updated")
    @Expose
    var updated: String? = null

    @SerializedName("__v")
    @Expose
    var v: Int? = null

    @SerializedName("analytics")
    @Expose
    var algoliaAnalytics: AlgoliaAnalytics? = null

    @SerializedName("gift")
    @Expose
    var gift: Boolean = false

    /**
     * Has no Gson annotations, so it is never read from JSON and is filled only by loadFilters.
     */
    var filters = RealmList<Filterset>()

    init {
        enabled = true
        ordinal = Int.MAX_VALUE
        initialProducts = RealmList()
        displayOptions = RealmList()
        filters = RealmList()
    }

    /**
     * The key is the id plus ".filter", so id "abc" gives "abc.filter". A null id throws.
     */
    fun categoryFilter() : CategoryFilter?{
        val catFilter = CategoryFilter()
        catFilter.realmKey = id!! + ".filter"
        catFilter.id = this.id
        return catFilter
    }

    //region Branch
    override fun branchCanonicalIdentifier(): String {
        // The identifier is "category/" followed by the fuzzy form of the name.
        return "category/" + name.toFuzzyString()
    }

    override fun branchCanonicalURL(): String? {
        return fullURL
    }

    override fun branchTitle(): String? {
        return name
    }

    override fun branchContentDescription(): String? {
        return subtitle
    }

    override fun branchImageURL(): String? {
        return icon
    }


    override fun branchPrice(): Double? {
        return null
    }

    @Throws(UnsupportedEncodingException::class)
    override fun branchIndexableMetadata(): HashMap<String, String>? {
        // Both deep links are built from the tag and from the URL-encoded fuzzy name. A missing
        // tag is reported as "undefined" under category_tag.
        return hashMapOf(
                "ios_url" to "shopapp://category-tags/${tag}",
                "android_url" to "shopapp://category/${URLEncoder.encode(name.toFuzzyString(),"utf-8")}",
                "category_tag" to (tag ?: "undefined"))
    }

    /**
     * Collects the name, its diacritic-free form and each word longer than two letters except
     * "and" and "the". For example, "Beer & Cider" splits into Beer, "", "", Cider, and after
     * filtering and distinct the result is [Beer & Cider, Beer, Cider]. Any error is printed and
     * the keywords gathered so far are still returned.
     */
    override fun branchKeywords(): ArrayList<String> {
        val array = ArrayList<String>()

        try {
            name?.let { array.add(it) }

            // map builds a new list before addAll, so the list is not read while it is being
            // extended.
            array.addAll(array.map { it.stripDiacritics() })

            val wordArray = ArrayList<String>()

            array.forEach {
                wordArray.addAll(it.split("[ &/+]".toRegex()))
            }

            wordArray.filter { it.length > 2 }
                    .filter { !it.equals("and", true) && !it.equals("the", true) }
                    .forEach {
                        array.add(it)
                    }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ArrayList(array.distinct())
    }
    override fun branchRennolixDeeplink(): String? {
        return "shopapp://category/" + name.toFuzzyString()
    }
    override fun branchType(): String? {
        return "category"
    }
    //endregion

    val isBeer : Boolean
        get(){
            // The comparison ignores case, and a null tag gives false.
            return try{
            tag.equals("BE",true)
            }catch (e: Exception){
            false
            }
        }

    /**
     * Changes managed products, so it must run inside a write transaction on the given Realm.
     */
    fun removeAllProducts(realm: Realm) {
        getAllProductsResults(realm).forEach {
            it.taggedCategories.remove(this)
        }
    }

    fun getAllProductsResults(realm: Realm): RealmResults<Product> {
        // The two built-in categories are ordered by secondaryOrdinal; all others use ordinal.
        if (tag == topPicksTag || tag == searchResultsTag) {
            return realm.where(Product::class.java)
                    .contains("taggedCategories.id", id)
                    .sort("secondaryOrdinal")
                    .findAll()
        }

        return realm.where(Product::class.java)
                .contains("taggedCategories.id", id)
                .sort("ordinal")
                .findAll()
    }

    fun getAllProductsOfSubcategoriesResults(realm: Realm): RealmResults<Product> {
        if (tag == topPicksTag || tag == searchResultsTag) {
            return getAllProductsResults(realm)
        }
        // Also matches products tagged with a direct child category (parentID equal to this id),
        // one level deep.
        return realm.where(Product::class.java)
                .contains("taggedCategories.id", id).or()
                .contains("taggedCategories.parentID", id)
                .sort("ordinal")
                .findAll()
    }

    /**
     * Only products whose featuredImage is neither null nor empty.
     */
    fun getFeaturedProductsResults(realm: Realm): RealmResults<Product> {
        return realm.where(Product::class.java)
                .contains("taggedCategories.id", id)
                .isNotNull("featuredImage")
                .notEqualTo("featuredImage", "")
                .sort("ordinal")
                .findAll()
    }

    /**
     * Returns direct children only, matched by parentID.
     */
    fun getSubcategorites(realm: Realm): RealmResults<Category> {
        return realm.where(Category::class.java)
                .equalTo("parentID", id)
                .findAll()
    }

    val fullURL: String?
        get() {
            // Returns null when there is no path or when Uri.parse throws; otherwise it returns
            // the prefixed URL string.
            urlLastPath?.let {
                val url = "https://www.shop.example/$it"
                try {
                    Uri.parse(url)
                } catch (e: Exception) {
                    return null
                }
                return url
            }
            return null
        }

    val shortSpecialName: String?
        get() {
            // The four known category ids get fixed short labels; every other category falls back
            // to its name.
            when (id) {
                beerCategoryID -> return "Beer"
                spiritsCategoryID -> return "Spirits"
                wineCategoryID -> return "Wine"
                moreCategoryID -> return "More"
            }
            return name
        }
}
