/*
 * Realm-stored ingredient read from JSON, holding its available options and the options currently
 * selected. setSelectionToDefault rebuilds the selection from the options list.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

open class Ingredient : RealmObject() {
    @SerializedName("name")
    @Expose
    var name = "Ingredient"

    @SerializedName("required")
    @Expose
    var isRequired = false

    @SerializedName("options")
    @Expose
    var options = RealmList<IngredientOption>()
    @Expose
    var selectedOptions = RealmList<IngredientOption>()

    // Returns whether all of the ingredient options have a loaded product
    val hasOptionsWithUnloadedProducts: Boolean
        get() {
            return options.all { it.productIsLoaded }
        }

    fun setSelectionToDefault() {
        selectedOptions.clear()

        // only add the default if it's required
        if (!isRequired) return
        // Picks the option flagged isDefault and falls back to the first option. With no options,
        // the selection stays empty after the clear above.
        val defaultOption: IngredientOption = options.find {
            it.isDefault
        } ?: options.firstOrNull() ?: return
        selectedOptions.add(defaultOption)
    }
}
