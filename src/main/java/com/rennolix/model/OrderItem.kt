/*
 * Describes one order line item that Gson builds from a key/value map and Realm stores. Keys are
 * matched to fields through their serialized names, and any key missing from the map leaves that
 * field at its default. A package deal is described by a buy quantity and a per-item package
 * price, and the savings are worked out from these on each read.
 */
package com.rennolix.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class OrderItem() : RealmObject() {
    @SerializedName("hidden") @Expose var isHidden: Boolean = false
    @SerializedName("soldout") @Expose var isSoldOut: Boolean = false
    @SerializedName("virtual") @Expose var isVirtual: Boolean = false
    @SerializedName("crv") @Expose var crv: Double = 0.0
    @SerializedName("local_tax") @Expose var localTax: Double = 0.0
    @SerializedName("subtotal") @Expose var subtotal: Double = 0.0
    @SerializedName("sell_price") @Expose var sellPrice: Double = 0.0
    @SerializedName("pre_tax_price") @Expose var pretaxPrice: Double = 0.0
    @SerializedName("discount_price") @Expose var discountPrice: Double = 0.0
    @SerializedName("discount") @Expose var discount: Double = 0.0
    @SerializedName("limit") @Expose var limit: Int = 0
    @SerializedName("package_qty") @Expose var packageBuyX: Int = 0
    @SerializedName("package_item_price") @Expose var packageCostsY: Double = 0.0
    /**
     * Savings for the whole package, worked out on each read and not stored. For example,
     * discountPrice 5.0, packageCostsY 4.0 and packageBuyX 3 give (5.0 − 4.0) × 3 = 3.0.
     */
    val packageSaveY: Double
        get() = ((discountPrice - packageCostsY) * packageBuyX)
    @SerializedName("quantity") @Expose var quantity: Int = 0
    @SerializedName("sku_id") @Expose var skuID: String = ""
    @SerializedName("title") @Expose var title: String = ""
    @SerializedName("volume") @Expose var volume: String = ""
    @SerializedName("subtitle") @Expose var subtitle: String = ""
    @SerializedName("image") @Expose var imageURL: String? = null
    
    /**
     * Runs after the property initializers, so a new item starts with quantity 1 rather than 0. A
     * parsed item keeps 1 when its source has no "quantity" key.
     */
    init {
        quantity = 1
        skuID = ""
        title = ""
        volume = ""
        subtitle = ""
    }

    companion object {
        const val tag = "OrderItem"


        fun fromValues(values: Map<String, Any>): OrderItem? {
            try {
                val gson = Gson()
                // Turns the map back into JSON so Gson can bind it by the serialized names.
                val obj = gson.fromJson(gson.toJson(values), OrderItem::class.java)
                return obj
            } catch (e: Exception) {
                // Any conversion failure, such as a value of the wrong type for a field, returns
                // null instead of throwing.
                return null
            }
        }

    }
}
