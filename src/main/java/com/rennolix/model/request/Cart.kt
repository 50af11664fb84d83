/*
 * Cart request body: SKUs with quantities, an optional checkout flag, a group mapping, a shipping
 * name and legal data.
 */
package com.rennolix.model.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.model.response.Legal

class Cart {

    var skus: ArrayList<CartItem>
    var checkout: Boolean? = null
    @SerializedName("group_mapping")
    var groupMapping: Map<String, String>? = null
    @SerializedName("shipping_name")
    var shippingName: String? = null

    @Expose
    @SerializedName("legal")
    var legal: Legal? = null

    /**
     * skus starts empty so callers can add items without a null check.
     */
    init {
        skus = ArrayList()
    }

}
