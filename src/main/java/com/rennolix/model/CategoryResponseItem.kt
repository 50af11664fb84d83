/*
 * Gson model of one category entry in a response: the category, its product count (0 when absent)
 * and a nullable product list.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

open class CategoryResponseItem {

    @Expose
    @SerializedName("category")
    var category: Category? = null

    @Expose
    @SerializedName("count")
    var count: Int = 0

    @Expose
    @SerializedName("products")
    var products: ArrayList<Product>? = null

}
