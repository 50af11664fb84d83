/*
 * Fetches a category's filtered products from the menu service and keeps them as a Realm-persisted
 * list. load(Filter) stores the filter and runs the request on a new thread. It then writes the
 * result to the default Realm and emits this object on the main thread. load(skip) reuses the
 * stored filter for later pages, so it needs a prior load(Filter).
 */
package com.rennolix.model

import com.rennolix.model.request.Filter
import com.rennolix.service.API
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CategoryFilter: RealmObject() {

    @PrimaryKey public var realmKey: String? = null
    public var id: String? = null
    public var count: Int? = null
    public var products: RealmList<Product> = RealmList<Product>()
    public var filter: Filter? = null

    public fun load(filter: Filter) : Observable<CategoryFilter> {
        this.filter = filter
        return API.menuService!!.filter(this.id!!, filter)
            .subscribeOn(Schedulers.newThread())
            .flatMap { response ->
                products.addAll(response.products)
                count = response.count
                Realm.getDefaultInstance().run {
                    executeTransaction { bgRealm ->
                        bgRealm.copyToRealmOrUpdate(this@CategoryFilter)
                    }
                    close()
                }
                Observable.just(this)
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    public fun load(skip: Int) : Observable<CategoryFilter> {
        filter!!.skip = skip
        return load(this.filter!!)
    }

}
