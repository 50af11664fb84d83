/*
 * Realm-stored product filter holding nullable paging values, sort and order strings, attribute
 * filters as strings and a price range object.
 */
package com.rennolix.model.request

import io.realm.RealmObject

open class Filter : RealmObject() {

    var size: Int? = null
    var skip: Int? = null
    var sort: String? = null
    var order: String? = null
    var volume: String? = null
    var style: String? = null
    var varietal: String? = null
    var vintage: String? = null
    var company: String? = null
    var country: String? = null
    var region: String? = null
    var rating: String? = null

    var price: FilterPrice? = null
}
