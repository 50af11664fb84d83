/*
 * Configures the drawer's gift item: mimosa_orange text, a rennolix_clear selected background and
 * whiskey_gold selected text. It also adds an optional count badge, and its click goes through
 * SendARoundItemClick.
 */
package com.rennolix.activity

import co.zsmb.materialdrawerkt.draweritems.badge
import com.rennolix.R
import com.rennolix.materialdrawer.RennolixPrimaryItemKt
import com.rennolix.model.GiftInvite

class GiftItemConfig(private val activity: BaseActivity): (RennolixPrimaryItemKt) -> Unit {
    override fun invoke(rennolixPrimaryItem: RennolixPrimaryItemKt) {
        with(rennolixPrimaryItem) {
            textColorRes = R.color.mimosa_orange
            selectedColorRes = R.color.rennolix_clear
            selectedTextColorRes = R.color.whiskey_gold
            val numReceivedEnabledGiftInvites = GiftInvite.getAllReceivedEnabledGiftInvites(activity.realm).size
            val availableSends = GiftInvite.getAvailableSends()
            // Received enabled invites come before available sends. For example, 2 invites and 5
            // sends show "2", 0 and 5 show "5", and 0 and 0 add no badge.
            val giftBadgeCount = if(numReceivedEnabledGiftInvites > 0){
                numReceivedEnabledGiftInvites.toString()
            } else if(availableSends > 0){
                availableSends.toString()
            } else null
            giftBadgeCount?.let {
                badge(it, GiftBadgeStyle)
            }
            onClick(SendARoundItemClick(activity))
        }

    }
}
