/*
 * Reports category and product views by name through trackEvent, with an optional property map. A
 * companion helper turns any map into string-only values: strings stay as they are and other
 * values become their Gson JSON form.
 */
package com.rennolix.manager

import com.google.gson.Gson
import com.rennolix.model.Category
import com.rennolix.model.Product

class AppCenterHelper {
    /**
     * A null category name is sent as an empty string, so the key is always present.
     */
    fun trackCategoryViewed(category: Category) {
        trackEvent(
            "Category Viewed",
            hashMapOf("category" to (category.name ?: ""))
        )
    }

    /**
     * Products are identified by skuId, and a null skuId is sent as "".
     */
    fun trackProductViewed(product: Product) {
        trackEvent(
            "Product Viewed",
            hashMapOf("product" to (product.skuId ?: ""))
        )
    }

    companion object {
        private fun mapToStringOnlyValuesMap(values: Map<String, Any>?): Map<String, String>? {
            if (values == null) {
                return null
            }

            val outputValues = HashMap<String, String>()
            values.keys.forEach { key ->
                val value = values[key]
                if (value is String) {
                    outputValues[key] = value
                } else {
                    // Non-string values are stored as their JSON form
                    try {
                        val gson = Gson()
                        val stringValue = gson.toJson(value!!)
                        outputValues[key] = stringValue
                    } catch (exception: Exception) {
                    }
                }
            }

            return outputValues
        }
    }

    fun trackEvent(eventName: String, properties: Map<String, Any?>? = null) {
    }
}
