package com.rennolix.model.response

import com.google.gson.annotations.SerializedName

/**
 * One shipping option as the cart service answers it; Cart stores it as a model.ShippingOption.
 */
class ShippingOption {
    @SerializedName("shipping_name")
    val name: String? = null

    @SerializedName("shipping_fee")
    val price: Double = 0.0

    @SerializedName("subtitle")
    val subtitle: String? = null
}
