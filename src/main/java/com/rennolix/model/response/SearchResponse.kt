/*
 * Search results. With no @SerializedName, Gson matches the JSON key "products" by the field name.
 */
package com.rennolix.model.response

import com.rennolix.model.Product

class SearchResponse {
    val products: List<Product> = ArrayList()
}
