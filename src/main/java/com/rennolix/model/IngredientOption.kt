/*
 * Realm-stored option with a product ID and a quantity, plus a product object attached after
 * parsing. productIsLoaded is true only when that product has a non-empty skuId.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class IngredientOption : RealmObject() {
    @SerializedName("_id")
    @Expose
    var productID = ""

    @SerializedName("qty")
    @Expose
    var quantity = 1

    @SerializedName("default")
    @Expose
    var isDefault = false

    // This is mapped in our deserialize function
    var product: Product? = null

    val productIsLoaded: Boolean
        get() = if (!product!!.skuId.isNullOrEmpty()) {
            true
        } else {
            false
        }
}
