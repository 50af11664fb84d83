/*
 * Three product lists related to one product. Each starts empty, so a missing key gives an empty
 * list.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName
import com.rennolix.model.Product

class RelatedProducts {
    @SerializedName("similar")
    var similar: List<Product> = ArrayList()

    @SerializedName("brands")
    var sameBrand: List<Product> = ArrayList()

    /**
     * This is filled from the "fbt" key.
     */
    @SerializedName("fbt")
    var frequentlyBoughtTogether: List<Product> = ArrayList()
}
