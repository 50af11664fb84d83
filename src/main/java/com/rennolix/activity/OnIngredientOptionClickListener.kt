/*
 * Callback pair reporting an ingredient option being selected or deselected, along with its
 * ingredient.
 */
package com.rennolix.activity

import com.rennolix.model.Ingredient
import com.rennolix.model.IngredientOption

interface OnIngredientOptionClickListener {
    fun onIngredientOptionSelected(option: IngredientOption, ingredient: Ingredient)

    fun onIngredientOptionDeselected(option: IngredientOption, ingredient: Ingredient)
}
