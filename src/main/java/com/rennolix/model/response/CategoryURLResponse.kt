/*
 * Gson model for a category page reply: the category, its products and a count that is sent
 * separately.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName
import com.rennolix.model.Category
import com.rennolix.model.Product

class CategoryURLResponse {
    /**
     * This is lateinit, so if the reply has no "category" key, the first read throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("category") lateinit var category: Category
    @SerializedName("products") var products = ArrayList<Product>()
    /**
     * This is taken from the reply as given and is not computed from products.size.
     */
    @SerializedName("count") var count: Int = 0
}
