/*
 * Checks that the main menu's drawer lists its items in a fixed order, and that tapping each of
 * five of them starts its own screen. For each label the test opens the drawer and clicks the
 * item's bound row. It then waits until a screen other than the main menu is on top and compares
 * that screen's class. Finally it finishes that screen and waits for the main menu again before
 * the next label.
 */
package com.rennolix.drawer

import android.app.Activity
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.rennolix.AppTest
import com.rennolix.Fixtures
import com.rennolix.activity.BaseActivity
import com.rennolix.activity.GiftCardPurchaseActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.OrderHistoryActivity
import com.rennolix.activity.PaymentListActivity
import com.rennolix.activity.PromoActivity
import com.rennolix.activity.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawerTest : AppTest() {
    @Test
    fun eachDrawerItemOfTheMainMenuStartsItsScreen() {
        Fixtures.signedInAtHome()
        val menu = host.launch { it is MainMenuActivity } as BaseActivity
        val drawer = menu.drawer!!
        drawer.openDrawer()
        val names = drawer.drawerItems.mapNotNull { (it as? Nameable<*>)?.name?.text?.toString() }
        // The send and home items are dropped before comparing, so only the other seven must
        // appear, and in this order.
        assertEquals(listOf("INVITE FRIENDS", "ORDER HISTORY", "PROMO CODES", "GIFT CARDS", "PAYMENT", "SUPPORT", "LOGOUT"),
                names.filter { it != "SEND A ROUND" && it != "HOME" })

        val expected = mapOf<String, Class<out Activity>>("ORDER HISTORY" to OrderHistoryActivity::class.java,
                "PROMO CODES" to PromoActivity::class.java, "GIFT CARDS" to GiftCardPurchaseActivity::class.java,
                "PAYMENT" to PaymentListActivity::class.java, "SUPPORT" to SupportActivity::class.java)
        for ((name, screen) in expected) {
            val item = drawer.drawerItems.first { (it as? Nameable<*>)?.name?.text?.toString() == name }
            drawer.openDrawer()
            host.step()
            val list = drawer.recyclerView
            // Measuring and laying out the list by hand binds its rows; without it
            // findViewHolderForAdapterPosition finds no holder and the !! throws.
            list.measure(0, 0); list.layout(0, 0, 600, 2000)
            list.findViewHolderForAdapterPosition(drawer.getPosition(item))!!.itemView.performClick()
            val opened = host.runUntil { it !is MainMenuActivity }
            assertEquals(name, screen, opened.javaClass)
            opened.finish()
            host.runUntil { it is MainMenuActivity }
        }
    }
}
