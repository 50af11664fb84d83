/*
 * Tests the main menu's marketing screens (support, loyalty, invite sharing and the in-app
 * message) and holds view helpers the gift tests also use. texts walks a view tree depth-first and
 * collects the strings of visible TextViews. rowWith finds a laid-out list row by one of those
 * strings. tapDrawer opens a screen's drawer, scrolls its list so the labelled item's row is
 * bound, and clicks that row. The share-sheet check reads Branch's builder through reflection,
 * because the sheet's copy is held there and not in views.
 */
package com.rennolix.gifting

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.rennolix.AppHost
import com.rennolix.AppTest
import com.rennolix.BuildConfig
import com.rennolix.Fixtures
import com.rennolix.R
import com.rennolix.activity.BaseActivity
import com.rennolix.activity.GiftInviteProductListActivity
import com.rennolix.activity.LoyaltySummaryActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.OrderTrackingActivity
import com.rennolix.activity.PromoActivity
import com.rennolix.activity.SupportActivity
import com.rennolix.orders.OrderFixtures
import io.branch.referral.Branch
import io.branch.referral.BranchShareSheetBuilder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A hidden or gone view drops its whole subtree. Buttons and edit fields are TextViews, so their
 * text counts, while other leaf views add nothing.
 */
internal fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Looks only at rows the list has laid out as children, and throws when none shows text.
 */
internal fun rowWith(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }

/** Opens the screen's drawer and taps the item labelled [label], as the user does. */
internal fun AppHost.tapDrawer(screen: BaseActivity, label: String) {
    screen.drawer!!.openDrawer()
    step()
    val list = screen.drawer!!.recyclerView
    // Drawer item names are in capitals, so the label is uppercased: Send a Round matches SEND A
    // ROUND.
    val item = screen.drawer!!.drawerItems.first { (it as? Nameable<*>)?.name?.text?.toString() == label.uppercase() }
    // Scrolling binds the item's row before rowWith searches the list's children, which hold only
    // laid-out rows.
    list.scrollToPosition(screen.drawer!!.getPosition(item))
    step()
    rowWith(list, label.uppercase()).performClick()
    step()
}

/** Loyalty, invite friends, support and the in-app message, from the main menu. */
@RunWith(RobolectricTestRunner::class)
class MarketingJobsTest : AppTest() {

    private fun mainMenu(user: Fixtures.User = OrderFixtures.customer()): MainMenuActivity {
        Fixtures.deviceAt()
        Fixtures.signIn(user)
        return host.launch { it is MainMenuActivity } as MainMenuActivity
    }

    @Test
    fun supportFromTheDrawerShowsTheVersionAndItsLinks() {
        val main = mainMenu()
        host.tapDrawer(main, main.getString(R.string.drawer_item_support))
        val support = host.top as SupportActivity
        assertTrue(host.texts().contains("v ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"))
        fun tap(label: Int): Intent {
            // Finds the first view whose text matches the string resource, then clicks it.
            val button = ArrayList<View>().also { support.window.decorView.findViewsWithText(it, support.getString(label), View.FIND_VIEWS_WITH_TEXT) }.first()
            button.performClick()
            return shadowOf(support).nextStartedActivity
        }
        assertEquals("https://help.delivery-app.example/s/", tap(R.string.support_faq).dataString)
        assertEquals("https://delivery-app.example/privacy-policy", tap(R.string.privacy_policy).dataString)
        assertEquals("https://delivery-app.example/terms-of-service", tap(R.string.terms_of_service).dataString)
        // No active order: an e-mail to support.
        val mail = tap(R.string.support_contact).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO to "support@delivery-app.example", mail.action to mail.data!!.schemeSpecificPart)
    }

    @Test
    fun loyaltyFromTheDrawerHeaderShowsTierPointsProgressAndActions() {
        val main = mainMenu() // mobile verified and a card added: 20 points
        main.drawer!!.header!!.performClick()
        host.runUntil { it is LoyaltySummaryActivity }
        // Waits for the loaded balance before reading the other rows.
        host.runUntil { "20 points" in host.texts() }
        // The 80 points to go are FIRSTMATE's 100 minus the 20 already held.
        assertTrue(host.texts().containsAll(listOf("80 points to FIRSTMATE Status", "Place your first order", "+50")))
        val list = host.top.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling to the last item binds the tier rows checked next.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        host.step()
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("DECKHAND", "0 pts", "FIRSTMATE", "100 pts")))
        list.scrollToPosition(0)
        host.step()
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it) == listOf("Send a gift", "+25") }.performClick() // its link, rennolix://gift-invite, goes through DeeplinkHandler
        host.runUntil { it is GiftInviteProductListActivity }
    }

    /** The subject and message of the share sheet on screen (Branch's own dialog; its builder holds the copy). */
    private fun sharedCopy(): Pair<String?, String?> {
        // Requires the sheet to be up with its copy-link option before reading.
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing && texts(sheet.window!!.decorView).any { "Copy link" in it })
        // Reads private fields of Branch's share-link manager and its builder by name, so a change
        // to those names breaks this helper.
        val manager = Branch::class.java.getDeclaredField("shareLinkManager_").apply { isAccessible = true }.get(Branch.getInstance())
        val builder = manager.javaClass.getDeclaredField("builder_").apply { isAccessible = true }.get(manager) as BranchShareSheetBuilder
        // Dismissing the sheet makes the next call's isShowing check fail unless a new sheet
        // opens.
        sheet.dismiss()
        return builder.shareSub to builder.shareMsg
    }

    @Test
    fun inviteFromTheDrawerAndTheTrackingViolatorOpensTheShareSheetWithTheCityCopy() {
        val user = OrderFixtures.customer()
        // Placing an order first gives the main menu an active order, whose status widget is
        // tapped below.
        val order = OrderFixtures.place(user).getString("_id")
        val main = mainMenu(user)
        val copy = "Drinks delivered in Harbor City" to "Beer, wine and spirits delivered in under an hour."
        host.tapDrawer(main, main.getString(R.string.drawer_item_invite))
        assertEquals(copy, sharedCopy())
        host.runUntil { main.findViewById<View>(R.id.status_widget).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.status_widget_cardview).performClick() // the active order's status widget
        val tracking = host.runUntil { it is OrderTrackingActivity && it.intent.getStringExtra("orderID") == order }
        // The violator on the tracking screen must open the same share copy as the drawer item.
        tracking.findViewById<View>(R.id.violator).performClick()
        host.step()
        assertEquals(copy, sharedCopy())
    }

    @Test
    fun theSessionsInAppMessageShowsOnceAndItsButtonFollowsItsLink() {
        val user = OrderFixtures.customer()
        // Creates the message with master rights for this user only, with a promo link on its
        // primary button.
        Fixtures.parse("POST", "classes/InAppMessage", JSONObject(mapOf("userId" to user.id, "type" to "1", "title" to "Harbor Days",
                "message" to "Ten off today", "primary_button_text" to "Get it", "primary_button_link" to "rennolix://enterpromo/HARBOR10",
                "secondary_button_text" to "Later")), master = true)
        val main = mainMenu(user)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("Harbor Days", "Ten off today")))
        dialog.findViewById<View>(R.id.buttonPrimary).performClick()
        val promo = host.runUntil { it is PromoActivity }
        assertEquals("harbor10", promo.intent.getStringExtra("code"))
        assertTrue(!dialog.isShowing)
        // Clearing the recorded dialogs means any dialog seen after returning to the menu is new.
        ShadowDialog.reset()
        promo.finish()
        host.runUntil { it === main }
        // Returning to the menu shows no new dialog, so the message is not offered again.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
