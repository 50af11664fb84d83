/*
 * Drives whole order journeys of the app under Robolectric against the local backend that
 * OrderFixtures calls. Each test creates a customer, places orders and sets their placedAt back by
 * whole or part STEP_MS steps so the backend reports the wanted status, signs the device in
 * through Fixtures, and then starts the app through the inherited host and waits on its screens.
 * Order state is read both from the app's Realm, through order(), and from the backend, through
 * OrderFixtures.orderMap, so a test can check that a tap reached the server. The step count sets
 * the status: 1.05 is still the first step, 2 steps give status 2 (en route), and 3.3 steps are
 * past the third (delivered).
 */
package com.rennolix.orders

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.rennolix.AppTest
import com.rennolix.Fixtures
import com.rennolix.MainApplication
import com.rennolix.R
import com.rennolix.activity.BaseActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.OrderDetailActivity
import com.rennolix.activity.OrderHistoryActivity
import com.rennolix.activity.OrderTrackingActivity
import com.rennolix.activity.RateAndTipActivity
import com.rennolix.model.Order
import com.rennolix.service.RennolixMessagingService
import com.rennolix.util.toPriceString
import com.rennolix.view.OrderEventAlertView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.UUID

/** The order jobs from the app's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest : AppTest() {
    /**
     * lateinit: every test sets it first, either through enterWithOrder or directly, and the
     * rating test reads it again to query the backend.
     */
    private lateinit var user: Fixtures.User

    /** A signed-in customer with an order placed [stepsAgo] status steps ago, on the main menu. */
    private fun enterWithOrder(stepsAgo: Double, until: (Activity) -> Boolean = { it is MainMenuActivity }): String {
        // The order is placed and, when stepsAgo is above zero, backdated before sign-in and
        // launch, so the app sees that status from its first load; until lets a caller wait for
        // another first screen, as the rating test does with RateAndTipActivity.
        user = OrderFixtures.customer()
        val id = OrderFixtures.place(user, stepsAgo).getString("_id")
        Fixtures.deviceAt()
        Fixtures.signIn(user)
        host.launch(done = until)
        return id
    }

    /**
     * Queries the Realm of the activity on top at each call, so repeated calls inside a wait see
     * later syncs; the cast and the !! fail if the top activity is not a BaseActivity or the order
     * is not stored yet.
     */
    private fun order(id: String) = Order.getOrderWithID(id, (host.top as BaseActivity).realm)!!

    private fun tapStatusWidget(): OrderTrackingActivity {
        // A text starting with "Arriving in" is taken as the sign that the active order is shown
        // before the card is clicked; the tracking screen is returned once it is on top.
        host.runUntil { host.texts().any { it.startsWith("Arriving in") } }
        host.top.findViewById<View>(R.id.status_widget_cardview).performClick()
        return host.runUntil { it is OrderTrackingActivity } as OrderTrackingActivity
    }

    /**
     * peekNextStartedActivity looks at the next started intent without removing it; the assertion
     * fixes it as SENDTO, and callers then compare its smsto: data.
     */
    private fun sms(activity: Activity): Intent = shadowOf(activity).peekNextStartedActivity().also { assertEquals(Intent.ACTION_SENDTO, it.action) }

    /** The failed-delivery alert once it shows: its title and message. */
    private fun failureAlert(): OrderEventAlertView {
        // Waits for the latest dialog to be showing; the alert view is then found by starting at
        // the parent of its title view and walking up the parents, and first throws if no ancestor
        // is an OrderEventAlertView.
        val dialog = host.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true } .let { ShadowDialog.getLatestDialog() }
        return dialog.findViewById<View>(R.id.textViewTitle).parent.let { generateSequence(it as View) { v -> v.parent as? View } }
                .first { it is OrderEventAlertView } as OrderEventAlertView
    }

    @Test
    fun theStatusWidgetShowsTheActiveOrderAndATapOpensItsTracking() {
        // 1.5 steps is 30 s at 20 s a step, half way through the second step, so the order is
        // active and the widget shows its ETA.
        val id = enterWithOrder(1.5)
        val tracking = tapStatusWidget()
        assertEquals(id, tracking.orderID)
    }

    @Test
    fun trackingFollowsTheCourierOverTheSocketAndTextsThem() {
        val id = enterWithOrder(1.05) // confirmed for some 19 s more, the courier waiting at the store
        val tracking = tapStatusWidget()
        // lastCourierLocation is private, so it is read by reflection after setAccessible(true).
        val courier = OrderTrackingActivity::class.java.getDeclaredField("lastCourierLocation").apply { isAccessible = true }
        host.runUntil { (courier.get(tracking) as LatLng?)?.run { latitude == 33.8 && longitude == -118.2 } == true } // sent with no bearing
        OrderFixtures.setPlaced(id, System.currentTimeMillis() - 2 * OrderFixtures.STEP_MS + 2000) // en route in 2 s
        // Placed 38 000 ms ago with 40 000 ms needed for status 2, the order turns en route in
        // about 2 s; the wait, given 30000, also requires the driver's phone number and a courier
        // position before the texts are checked.
        host.runUntil(30000) { order(id).currentStatus == 2 && order(id).driverPhoneNumber != null && courier.get(tracking) != null }
        // The status steps, the ETA and the courier as the socket sent them.
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("Sam", "En Route")) && host.texts().any { it.startsWith("Arriving in") })
        // The menu handler is called directly with a fake item instead of opening the options
        // menu; the wait above has already made sure driverPhoneNumber is set.
        tracking.onOptionsItemSelected(RoboMenuItem(R.id.menuItemContactCourier))
        assertEquals("smsto:+15555550102", sms(tracking).dataString)
    }

    @Test
    fun orderHistoryPagesByTwentyAndARowOpensItsDetail() {
        user = OrderFixtures.customer()
        // 0..20 places 21 orders, one more than the 20 rows the first load must show.
        val ids = (0..20).map { OrderFixtures.place(user).getString("_id") }
        val eightDaysAgo = System.currentTimeMillis() - 8 * 86_400_000L
        // Each order is eight days old, a minute apart with the last one newest: index 20 lands at
        // eightDaysAgo and index 0 at 1 200 000 ms before it; at 20 s a step, every order is long
        // past delivered.
        ids.forEachIndexed { i, id -> OrderFixtures.setPlaced(id, eightDaysAgo - (20 - i) * 60_000L) }
        // Rated, so that no delivered order waits for a rating (the drawer item would open rate and tip).
        ids.forEach { Fixtures.parse("POST", "functions/rateAndTip", org.json.JSONObject(mapOf("orderID" to it, "tip" to 2.0, "rating" to 5)), user.sessionToken) }
        Fixtures.deviceAt()
        Fixtures.signIn(user)
        val menu = host.launch { it is MainMenuActivity } as BaseActivity
        // The item is matched by its shown name, and the second argument true makes setSelection
        // fire the item's click as a tap would.
        menu.drawer!!.run { setSelection(drawerItems.first { (it as? Nameable<*>)?.name?.text?.toString() == "ORDER HISTORY" }, true) }
        val history = host.runUntil { it is OrderHistoryActivity && it.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 20 } as OrderHistoryActivity
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // onRefresh is called directly; the list must then grow from 20 to 21 rows.
        history.onRefresh()
        host.runUntil { list.adapter!!.itemCount == 21 }
        // findViewHolderForAdapterPosition gives null until row 0 has a laid-out view, so the
        // click waits for it.
        host.runUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Harbor Lager at $17.99 is the product BE-1002, the default sku each order was placed
        // with.
        host.runUntil { it is OrderDetailActivity && host.texts().containsAll(listOf("Harbor Lager", "$17.99")) }
    }

    @Test
    fun aDeliveredUnratedOrderOpensRateAndTipAtStartWhichSendsStarsAndTheDefaultTip() {
        // 3.3 steps back puts the unrated order past the third step, delivered, so the app opens
        // RateAndTipActivity at start, and enterWithOrder waits for that screen instead of the
        // main menu.
        val id = enterWithOrder(3.3) { it is RateAndTipActivity }
        val rate = host.top as RateAndTipActivity
        val total = order(id).total!!
        // The preset tip is 15% of the order's total, shown through toPriceString; a total of
        // 25.24, for example, gives 3.786 before formatting.
        assertEquals((total * 0.15).toPriceString(), rate.findViewById<TextView>(R.id.textViewTipAmount).text.toString())
        rate.findViewById<View>(R.id.buttonStar4).performClick()
        // The submit button has no id: found by its text.
        generateSequence(listOf(rate.window.decorView)) { vs -> vs.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
                .flatten().first { it is Button && it.text.toString().equals(rate.getString(R.string.submit), true) }.performClick()
        // The screen closing after submit is what starts the check on the backend below.
        host.runUntil { it !is RateAndTipActivity }
        val end = System.currentTimeMillis() + 10000
        // Polls the backend, not Realm, every 100 ms for up to 10 s, calling host.step() between
        // polls; check fails the test once the deadline passes before the rating reads 4, the star
        // clicked above.
        while (OrderFixtures.orderMap(user, id).optInt("order_rating") != 4) { check(System.currentTimeMillis() < end); Thread.sleep(100); host.step() }
        // The delta of 0.006 lets the stored tip differ from the unrounded 15% by a rounding to
        // whole cents, at most 0.005.
        assertEquals(total * 0.15, OrderFixtures.orderMap(user, id).getDouble("order_tip"), 0.006)
    }

    @Test
    fun aDeliveryFailedWhileTrackedShowsTheFailureAlert() {
        // The same failure alert must appear over the tracking screen here and over the main menu
        // in the next test.
        val id = enterWithOrder(1.5)
        tapStatusWidget()
        OrderFixtures.fail(id, "We missed you", "Nobody came to the door.")
        val alert = failureAlert()
        assertEquals("We missed you" to "Nobody came to the door.", alert.title to alert.message)
    }

    @Test
    fun aDeliveryFailedWhileOnTheMainMenuShowsTheAlertWhichTextsSupport() {
        val id = enterWithOrder(1.5)
        // Waits for the active order to show on the main menu before the failure is reported.
        host.runUntil { host.texts().any { it.startsWith("Arriving in") } }
        OrderFixtures.fail(id, "We missed you", "Nobody came to the door.")
        val alert = failureAlert()
        assertEquals("We missed you" to "Nobody came to the door.", alert.title to alert.message)
        alert.findViewById<View>(R.id.buttonConfirm).performClick()
        // Confirm starts an SMS to a number other than the courier's one checked in the tracking
        // test.
        assertEquals("smsto:+15555550101", sms(host.top).dataString)
    }

    @Test
    fun pushMessagesOpenTrackingOrRefreshTheOrderAndTheTokenReachesCustomerIO() {
        user = OrderFixtures.customer()
        val id = OrderFixtures.place(user, 1.5).getString("_id")
        Fixtures.deviceAt()
        Fixtures.signIn(user)
        val service = Robolectric.buildService(RennolixMessagingService::class.java).create().get()
        val token = "fcm-" + UUID.randomUUID()
        // onNewToken runs before the app launches: the token must be in preferences at once, and
        // must reach the customerio record only after the launch below.
        service.onNewToken(token)
        assertEquals(token, MainApplication.pref().getString("FCMPushToken", null))
        host.launch { it is MainMenuActivity }
        host.runUntil { Fixtures.recorded("customerio", user.id).any { it.toString().contains(token) } }

        // order_status 3 with this order's id must bring the tracking screen for that same order
        // to the top.
        service.onMessageReceived(RemoteMessage.Builder("app").addData("order_id", id).addData("order_status", "3").build())
        host.runUntil { it is OrderTrackingActivity && it.orderID == id }
        val number = order(id).orderNumber
        (host.top as BaseActivity).realm.executeTransaction { order(id).orderNumber = "stale" }
        service.onMessageReceived(RemoteMessage.Builder("app").addData("order_id", id).addData("order_status", "1").build())
        host.runUntil { order(id).orderNumber == number }
    }
}
