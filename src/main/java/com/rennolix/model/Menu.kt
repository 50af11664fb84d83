/*
 * Keeps one in-memory Menu, holding availability, categories and store, and refreshes it and its
 * parts from the menu service into Realm. getInstance loads the stored Menu lazily into an
 * unmanaged copy on first use; refresh later replaces that copy, and refreshAvailability patches
 * its availability. Each network method subscribes on a new thread. The refresh methods and
 * getTopPicks write to Realm inside doOnNext on the io scheduler before results reach the main
 * thread. The two query helpers read enabled, non-gift categories for a display option, ordered by
 * ordinal.
 */
package com.rennolix.model

import android.util.Log
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.parse.ParseUser
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.request.Search
import com.rennolix.model.response.SearchResponse
import com.rennolix.service.API
import com.rennolix.util.deleteInventoryItems
import com.rennolix.util.getFirstName
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey

/**
 * Global menu container
 *
 * Menus can have availability depending on the request
 */
open class Menu : RealmObject() {

    /**
     * Nullable; refreshAvailability overwrites it on the cached instance without reloading the
     * rest of the menu.
     */
    @SerializedName("availability")@Expose var availability: Availability? = null

    /**
     * Defaults to key, so every Menu shares one primary key and maps to a single stored row.
     */
    @PrimaryKey var id: String = key

    /**
     * Top-level categories; refresh writes each one and its initial products to Realm.
     */
    @SerializedName("menu") @Expose var menu: RealmList<Category> = RealmList()

    @SerializedName("store") @Expose var store: Store? = null

    companion object {

        /**
         * Log tag used when refreshing availability fails.
         */
        val tag = "Menu"

        /**
         * The fixed primary key getInstance queries for.
         */
        val key = "current_menu"

        // Using singleton pattern to keep an in memory instance of the model
        private var instance: Menu? = null

        /**
         * Get a singleton instance of Menu
         */
        fun getInstance(): Menu {
            // Loads only once; later calls return the cached object even if the database changes,
            // until refresh or refreshAvailability replaces it.
            if (instance == null) {
                val realm = Realm.getDefaultInstance()
                // Looks up the one stored menu by the shared key and keeps a copy that outlives the
                // closed realm; an empty database falls through to a blank Menu.
                instance = realm.where(Menu::class.java).equalTo("id", key).findFirst()?.let { realm.copyFromRealm(it) }
                // Closing here is allowed because the cached value is an unmanaged copy, not a
                // live Realm object.
                realm.close()
                // The blank fallback has an empty category list and null availability and store,
                // and is not written to Realm.
                if (instance == null) {
                    instance = Menu()
                }
            }
            // Both branches above assign instance, so the assertion holds.
            return instance!!
        }

        /**
         * Refreshes the menu and stores it in realm DB
          */
        fun refresh(): Observable<Menu> {
            // menuService is dereferenced at call time, so a null service throws from refresh
            // itself rather than through the Observable.
            return API.menuService!!.menu()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.io())
                    .doOnNext { menu ->
                        val realm = Realm.getDefaultInstance()
                        // All deletes and inserts commit together; if any step throws, the
                        // transaction is cancelled and the error reaches the subscriber.
                        realm.executeTransaction {
                            // Delete the old inventory items before storing the new menu
                            deleteInventoryItems(realm)
                            // Writes categories first; each category's products are then adjusted
                            // and written in the loop below.
                            realm.insertOrUpdate(menu.menu)

                            menu.menu.forEach { category ->
                                category.initialProducts.forEach { product ->

                                    if (product.algoliaAnalytics == null) {
                                        // Products without their own analytics inherit the
                                        // category's, so the value stored at 87 is never less
                                        // filled than the category's.
                                        product.algoliaAnalytics = category.algoliaAnalytics
                                    }
                                    product.addToCategory(category)
                                }
                                // Inserted after the loop above, so stored products include
                                // inherited analytics and their category link.
                                realm.insertOrUpdate(category.initialProducts)
                                // Overwrites the tracker per category, so the last category with
                                // analytics wins: with A(index1) then B(index2), the tracker ends
                                // on index2.
                                category.algoliaAnalytics?.let {
                                    AnalyticsTracker.instance.algoliaIndexID = it.index
                                    AnalyticsTracker.instance.algoliaQueryID = it.queryID
                                }

                            }
                            menu.store?.let {
                                realm.insertOrUpdate(menu.store!!)
                            }

                            // Availability is stored only when it has an eta; one without an eta
                            // is still cached in memory at 107 but not written.
                            menu.availability?.let {
                                if (menu.availability!!.eta != null) {
                                    realm.insertOrUpdate(menu.availability!!)
                                    realm.insertOrUpdate(menu.availability!!.eta!!)
                                }
                            }

                        }
                        realm.close()
                        // Replaces the cache only after the write, with the unmanaged network
                        // object.
                        instance = menu
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * Refreshes the availability and stores it in the DB
         */
        fun refreshAvailability(address: String): Observable<Availability> {
            // Same thread pattern as refresh: fetch on a new thread, store on io, deliver on main.
            return API.menuService!!.availability(address)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.io())
                    .doOnNext { availability  ->
                        val realm = Realm.getDefaultInstance()
                        realm.beginTransaction()
                        realm.insertOrUpdate(availability)
                        realm.commitTransaction()
                        realm.close()
                        // If getInstance has not run yet, nothing in memory changes and only the
                        // database holds the new availability.
                        instance?.availability = availability
                    }.doOnError { e ->
                        Log.e(tag, "Error refreshing availability")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * Get Top Picks for a specific user
         */
        fun getTopPicks(): Observable<ArrayList<Product>> {
            // The try covers only building the chain; a null current user or service yields an
            // Observable of an empty list.
            try {
                // Falls back to the literal "me" when the user has no objectId.
                val id = ParseUser.getCurrentUser().objectId ?: "me"
                return API.menuService!!.topPicks(id)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.io())
                        .doOnNext { products ->
                            val realm = Realm.getDefaultInstance()
                            // Fetched with the same Realm before the transaction, so it stays
                            // usable inside it.
                            val topPicksCategory = Category.getTopPicksCategory(realm)
                            realm.executeTransaction {

                                val user = ParseUser.getCurrentUser()
                                val firstName = user.getFirstName()

                                // Null or empty first names both give the generic title.
                                if (firstName != null && !firstName.isEmpty()) {
                                    topPicksCategory.name = "Top Picks for $firstName"

                                } else {
                                    topPicksCategory.name = "Top Picks"
                                }
                                // Replace the products of the TOP PICKS category
                                topPicksCategory.removeAllProducts(it)
                                // The category is hidden when the server returns no picks; count
                                // is reset each time.
                                topPicksCategory.enabled = products.size > 0
                                topPicksCategory.count = 0

                                // The list index becomes secondaryOrdinal, keeping server order:
                                // the third pick gets 2.
                                products.forEachIndexed { i, product ->
                                    // If the product already exists (and is thus probably a child of a category), just add it to the category
                                    val existingProduct = Product.getProductById(product.id!!, realm)
                                    if (existingProduct != null) {
                                        existingProduct.secondaryOrdinal = i
                                        existingProduct.addToCategory(topPicksCategory)
                                    } else {
                                        // save the products to the realm to be tied to the category
                                        product.secondaryOrdinal = i
                                        product.addToCategory(topPicksCategory)
                                        // New products are copied in with their category link
                                        // already set.
                                        it.copyToRealmOrUpdate(product)
                                    }
                                }
                            }
                            realm.close()
                        }
                        .onErrorReturnItem(ArrayList<Product>())
                        .observeOn(AndroidSchedulers.mainThread())


            } catch (e: Exception) {
                return Observable.just(java.util.ArrayList())
            }
        }

        /**
         * Will call to Algolia to get search results
         *
         * @param query to be searched
         */
        fun search(query: String): Observable<SearchResponse> {
            // A missing service yields an empty SearchResponse instead of throwing.
            if (API.menuService != null) {
                return API.menuService!!.search(Search(query))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
            } else {
                return Observable.just(SearchResponse())
            }

        }

        /**
         * Emits only the first product returned; an empty list makes products[0] throw, which
         * reaches the subscriber as an error.
         */
        fun product(skuId: String): Observable<Product> {
            return API.menuService!!.product(skuId)
                    .subscribeOn(Schedulers.newThread())
                    .flatMap { products : List<Product> ->
                        Observable.just(products[0])
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }

        /**
         * Return all categories intended for the main display with ordinal ASC.
         */
        fun mainMenuCategories(realm: Realm): RealmResults<Category> {
            // Live results; the link query matches a category if any of its display options has
            // the value MAIN_MOBILE.
            return realm.where(Category::class.java)
                    .equalTo("enabled", true)
                    .equalTo("gift", false)
                    .equalTo("displayOptions.value", "MAIN_MOBILE")
                    .sort("ordinal", Sort.ASCENDING)
                    .findAll()
        }

        /**
         * Return all categories intended for the top row item / container.
         */
        fun topRowRootCategories(realm: Realm): RealmResults<Category> {
            // Same filter and order as mainMenuCategories, but for the TOP display option.
            return realm.where(Category::class.java)
                    .equalTo("enabled", true)
                    .equalTo("gift", false)
                    .equalTo("displayOptions.value", "TOP")
                    .sort("ordinal", Sort.ASCENDING)
                    .findAll()
        }


    }

}
