/*
 * Configures the drawer's share item with mimosa_orange text, a rennolix_clear selected
 * background, whiskey_gold selected text and a click handled by ShareItemClick.
 */
package com.rennolix.activity

import com.rennolix.R
import com.rennolix.materialdrawer.RennolixPrimaryItemKt

class ShareItemConfig(private val activity: BaseActivity): (RennolixPrimaryItemKt) -> Unit {
    override fun invoke(rennolixPrimaryItem: RennolixPrimaryItemKt) {
        with(rennolixPrimaryItem){
            textColorRes = R.color.mimosa_orange
            selectedColorRes = R.color.rennolix_clear
            selectedTextColorRes = R.color.whiskey_gold
            onClick(ShareItemClick(activity))
        }

    }
}
