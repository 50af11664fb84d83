/*
 * Sends a search to the menu service, then mirrors the returned products into Realm's
 * search-results category in server order before delivering the response on the main thread.
 */
package com.rennolix.model.request

import com.rennolix.model.Category
import com.rennolix.model.Product
import com.rennolix.model.response.SearchResponse
import com.rennolix.service.API

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

class Search(var query: String) {

    /**
     * Default result size; filterResultFor overrides it, using 300 when no size is given.
     */
    var size: Int = 50

    companion object {
        fun filterResultFor(query: String, size: Int = 300): Observable<SearchResponse> {
            val search = Search(query)
            search.size = size
            return API.menuService!!
                .search(search)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .flatMap {
                    it.let { response ->
                        val realm = Realm.getDefaultInstance()
                        var searchResults = Category.getSearchResultsCategory(realm)
                        realm.executeTransaction {
                            // Clearing first keeps products from a previous query out of the
                            // category.
                            searchResults.removeAllProducts(realm)
                            var ordinal = 0
                            response.products.map {
                                // Already stored products are reused by id, others copied into
                                // Realm; a null id throws.
                                Product.getProductById(it.id!!, realm) ?: realm.copyToRealm(it)
                            }.forEach {
                                it.addToCategory(searchResults)
                                // Records response order, so the third product gets 2.
                                it.secondaryOrdinal = ordinal
                                ordinal += 1
                            }
                        }
                        realm.close()
                        return@let Observable.just(response)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
