/*
 * Configures the drawer's support item with frank_black text, a rennolix_clear selected
 * background, whiskey_gold selected text and a click handled by SupportItemClick.
 */
package com.rennolix.activity

import com.rennolix.R
import com.rennolix.materialdrawer.RennolixPrimaryItemKt

class SupportItemConfig(private val activity: BaseActivity): (RennolixPrimaryItemKt) -> Unit {
    override fun invoke(rennolixPrimaryItem: RennolixPrimaryItemKt) {
        with(rennolixPrimaryItem){
            textColorRes = R.color.frank_black
            selectedColorRes = R.color.rennolix_clear
            selectedTextColorRes = R.color.whiskey_gold
            onClick(SupportItemClick(activity))
        }

    }
}
