/*
 * Configures the drawer's home item with icon tinting, mimosa_orange text, a rennolix_clear
 * selected background, whiskey_gold selected text and a click handled by HomeItemClick.
 */
package com.rennolix.activity

import com.rennolix.R
import com.rennolix.materialdrawer.RennolixPrimaryItemKt

class HomeItemConfig(private val activity: BaseActivity): (RennolixPrimaryItemKt) -> Unit {
    override fun invoke(rennolixPrimaryItem: RennolixPrimaryItemKt) {
        with(rennolixPrimaryItem){
            iconTintingEnabled = true
            textColorRes = R.color.mimosa_orange
            selectedColorRes = R.color.rennolix_clear
            selectedTextColorRes = R.color.whiskey_gold
            onClick(HomeItemClick(activity))
        }
    }
}
