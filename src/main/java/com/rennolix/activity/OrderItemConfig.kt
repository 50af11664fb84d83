/*
 * Configures the drawer's order item with mimosa_orange text, a rennolix_clear selected background
 * and whiskey_gold selected text, and its clicks go to OrderItemClick.
 */
package com.rennolix.activity

import co.zsmb.materialdrawerkt.draweritems.badge
import com.rennolix.R
import com.rennolix.materialdrawer.RennolixPrimaryItemKt

class OrderItemConfig(private val activity: BaseActivity): (RennolixPrimaryItemKt) -> Unit {
    override fun invoke(rennolixPrimaryItem: RennolixPrimaryItemKt) {
        with(rennolixPrimaryItem) {
            textColorRes = R.color.mimosa_orange
            selectedColorRes = R.color.rennolix_clear
            selectedTextColorRes = R.color.whiskey_gold
            // A single space gives a badge with no visible count, styled by EmptyBadgeStyle.
            badge(" ", EmptyBadgeStyle)
            onClick(OrderItemClick(activity))
        }
    }
}
