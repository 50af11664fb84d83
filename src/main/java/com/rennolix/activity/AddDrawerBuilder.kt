/*
 * Configures the navigation drawer when passed as the block of the drawer DSL builder. It sets the
 * loyalty header and an optional toolbar, then adds the primary items in the order they appear on
 * screen, with a divider before support and logout. References to most items are written back onto
 * the activity, and the activity also receives the open and close listeners.
 */
package com.rennolix.activity

import androidx.appcompat.widget.Toolbar

import co.zsmb.materialdrawerkt.builders.DrawerBuilderKt
import co.zsmb.materialdrawerkt.draweritems.divider

import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.materialdrawer.rennolixPrimaryItem

class AddDrawerBuilder(private val toolbarForDrawer: Toolbar?, private val baseActivity: BaseActivity,
                       private val currentUser: ParseUser) : (DrawerBuilderKt) -> Unit {
    override fun invoke(drawer: DrawerBuilderKt) {
        drawer.headerDivider = false

        drawer.headerView = AddDrawerLoyaltyHeader(baseActivity, currentUser).invoke()
        // -1 leaves every item unselected when the drawer first shows.
        drawer.selectedItem = -1
        // With a null toolbar, the builder's toolbar is left unset.
        toolbarForDrawer?.let {
            drawer.toolbar = it
        }

        drawer.apply {
            // When this is false, homeDrawerItem is not assigned here.
            if (baseActivity.shouldShowHomeInDrawer()) {
                baseActivity.homeDrawerItem = rennolixPrimaryItem("Home".toUpperCase()) { HomeItemConfig(baseActivity).invoke(this) }
            }
            // Each item is stored on the activity so other code there can reach it after the
            // drawer is built.
            baseActivity.sendARoundDrawerItem = rennolixPrimaryItem("Send a Round".toUpperCase()) { GiftItemConfig(baseActivity).invoke(this) }
            val inviteLabel = baseActivity.getString(R.string.drawer_item_invite).toUpperCase()
            baseActivity.shareDrawerItem = rennolixPrimaryItem(inviteLabel) { ShareItemConfig(baseActivity).invoke(this) }

            val orderHistoryTitle = baseActivity.getString(R.string.label_order_history).toUpperCase()

            baseActivity.orderTrackingDrawerItem = rennolixPrimaryItem(orderHistoryTitle) { OrderItemConfig(baseActivity).invoke(this) }


            val promoLabel = baseActivity.getString(R.string.drawer_item_promo).toUpperCase()
            baseActivity.promoDrawerItem = rennolixPrimaryItem(promoLabel) { PromoItem(baseActivity).invoke(this) }


            val giftCardLabel = baseActivity.getString(R.string.drawer_item_gift_card).toUpperCase()
            baseActivity.giftCardDrawerItem = rennolixPrimaryItem(giftCardLabel) { GiftCardItem(baseActivity).invoke(this) }


            val paymentsLabel = baseActivity.getString(R.string.drawer_item_payments).toUpperCase()
            baseActivity.paymentDrawerItem = rennolixPrimaryItem(paymentsLabel) { PaymentItem(baseActivity).invoke(this) }


            divider(DividerItemBlock)


            val supportLabel = baseActivity.getString(R.string.drawer_item_support).toUpperCase()
            // Support and logout are added to the drawer but not stored on the activity.
            rennolixPrimaryItem(supportLabel) { SupportItemConfig(baseActivity).invoke(this) }


            val logoutLabel = "Logout".toUpperCase()
            rennolixPrimaryItem(logoutLabel) { LogoutItemConfig(baseActivity).invoke(this) }


            onClosed(DrawerClosedListener(baseActivity))
            onOpened(DrawerOpenedListener(baseActivity))
        }

    }
}
