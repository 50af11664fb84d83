/*
 * Request body naming SKU identifiers to remove, with an optional checkout flag.
 */
package com.rennolix.model.request

class CartRemove {

    var skus: ArrayList<String>
    var checkout: Boolean? = null

    init {
        skus = ArrayList()
    }
}
