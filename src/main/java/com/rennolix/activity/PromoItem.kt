package com.rennolix.activity

import com.rennolix.R
import com.rennolix.materialdrawer.RennolixPrimaryItemKt

/**
 * Styles a drawer item with the app colors and wires its tap to PromoItemClick.
 */
class PromoItem(private val baseActivity: BaseActivity) : (RennolixPrimaryItemKt) -> Unit {
    override fun invoke(item: RennolixPrimaryItemKt) {
        item.textColorRes = R.color.mimosa_orange
        item.selectedColorRes = R.color.rennolix_clear
        item.selectedTextColorRes = R.color.whiskey_gold
        item.onClick(PromoItemClick(baseActivity))
    }
}
