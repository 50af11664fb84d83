package com.rennolix.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class IngredientOptionDeserializer : JsonDeserializer<IngredientOption> {
    /**
     * @param json the json input; if it is null, a blank IngredientOption is returned
     */
    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?): IngredientOption {
        if (json == null) {
            return IngredientOption()
        }
        // asJsonObject throws for anything but an object, including JsonNull.
        val ingredientOptionJson = json.asJsonObject
        // Deserialize the IngredientOption
        val ingredientOption = Gson().fromJson(ingredientOptionJson, IngredientOption::class.java)

        // Try to parse a Product
        try {
            // The same object is parsed as a Product, so product fields sit beside the option's
            // own.
            ingredientOption.product = Gson().fromJson(ingredientOptionJson, Product::class.java)
        } catch (productException: Exception) {
            productException.printStackTrace()

            // Just create a product with only id set
            val product = Product()
            // The fallback needs "_id" as a string; if it is absent, this throws out of
            // deserialize.
            val id = ingredientOptionJson["_id"].asString
            product.id = id
            ingredientOption.product = product
        }
        return ingredientOption
    }
}
