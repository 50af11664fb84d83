/*
 * Exercises the address flows from launch: entering with a nearby saved address, picking a place
 * on the map by search and by dragging, typing an address at the start, filling the gift tab from
 * contacts, and changing the address with a cart from another store. Each test sets up fixtures,
 * launches to the expected screen, and drives views directly or with synthetic touches. It then
 * asserts on Realm, on app singletons such as Menu, SessionInfo, GiftInfo and
 * Address.deliveryType, and on the server. The helpers walk the whole view tree, because several
 * fields are found only by their hint or their text. The Config qualifier fixes the screen at 411
 * by 891 dp.
 */
package com.rennolix.address

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.SystemClock
import android.provider.ContactsContract
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import com.rennolix.activity.AddressEntryActivity
import com.rennolix.fragment.AddressEntryFragment
import com.rennolix.model.Cart
import com.rennolix.model.GiftInfo
import com.rennolix.model.Product
import com.uber.autodispose.ScopeProvider
import com.rennolix.view.InstantAutoCompleteTextView
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import com.arlib.floatingsearchview.FloatingSearchView
import com.mapbox.mapboxsdk.maps.MapView
import com.rennolix.AppTest
import com.rennolix.Fixtures
import com.rennolix.R
import com.rennolix.activity.LocationMapActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.manager.DeliveryZoneManager
import com.rennolix.manager.DeliveryZoneManager.DeliveryType
import com.rennolix.model.Address
import com.rennolix.model.Menu
import com.rennolix.model.SessionInfo
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The three address jobs, each from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AddressJobsTest : AppTest() {

    @Test
    fun enteringTheAppForANearbySavedAddressLoadsItsStoreAndOpensTheMenu() {
        val user = Fixtures.signedInAtHome()
        host.launch { it is MainMenuActivity }
        // use closes the Realm instance after the check; the street is that of the fixture user's
        // saved home.
        Realm.getDefaultInstance().use { assertEquals("100 Harbor Way", Address.getDeliveryAddress(it)?.streetAddress) }
        // Entering loads immediate delivery, the zone polygons, the store, the city and a
        // non-empty menu. No dialog appears on the way.
        assertEquals(DeliveryType.IMMEDIATE, Address.deliveryType)
        assertTrue(DeliveryZoneManager.instance.deliveryPolygons.isNotEmpty())
        assertEquals("hc-store-1", Menu.getInstance().store?.storeId)
        assertEquals("Harbor City", SessionInfo.instance.selectedCity?.name)
        assertTrue(Menu.getInstance().menu.isNotEmpty())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aPinPickedOnTheMapOrFoundBySearchIsCheckedAgainstTheZoneAndEntersTheApp() {
        Fixtures.deviceAt(36.5, -112.0) // at 5 Canyon Loop, with no saved address near: the start asks for one on the map
        Fixtures.signIn(Fixtures.newUser())
        // The cast lets the test read highlightedAddress, the address under the map's pin.
        val screen = host.launch { it is LocationMapActivity } as LocationMapActivity
        val confirm = screen.findViewById<TextView>(R.id.buttonConfirm)

        // The device's place, outside both zones: the code's message and the cities page.
        host.runUntil { screen.highlightedAddress != null }
        // The place found for the device's position must be 5 Canyon Loop, and the outside-zone
        // message must be among the visible texts.
        assertEquals("5 Canyon Loop", screen.highlightedAddress!!.streetAddress)
        assertTrue(host.texts().contains(screen.getString(R.string.location_map_outside_delivery_zone)))
        assertEquals(screen.getString(R.string.map_confirm_button_invalid), confirm.text)
        screen.findViewById<View>(R.id.buttonDeliveryLocations).performClick()
        // nextStartedActivity removes the intent it returns from the queue, so the later check
        // sees only the intent from the second click.
        assertEquals("https://delivery.example/cities/", shadowOf(screen).nextStartedActivity.dataString)

        // Searches through the geocoding route: one place in the delivery zone, one in the shipping zone.
        search(screen, "Anchor", "9 Anchor Avenue")
        assertFalse(host.texts().contains(screen.getString(R.string.location_map_outside_delivery_zone)))
        // The confirm label follows the zone of the chosen place: immediate for the first search
        // and shipping for the second.
        assertEquals(screen.getString(R.string.map_confirm_button_immediate), confirm.text)
        search(screen, "Bayview Road", "88 Bayview Road")
        assertEquals(screen.getString(R.string.map_confirm_button_shipping), confirm.text)
        screen.findViewById<View>(R.id.buttonDeliveryLocations).performClick() // shown in the shipping zone too
        assertEquals("https://delivery.example/cities/", shadowOf(screen).nextStartedActivity?.dataString)

        // A finger drags the map up and to the left, a swipe at a time, until the address under the pin is the
        // next one east and south (0.02° each way: some twenty screens at the map's zoom of 18).
        val map = screen.window.decorView.all<MapView>().single()
        // This indicator's hiding is taken as the end of the lookup for the new map centre.
        val progress = screen.findViewById<View>(com.arlib.floatingsearchview.R.id.search_bar_search_progress)
        var swipes = 0
        // Because of &&, the counter rises only while the old street is still shown. The
        // post-increment compares before adding, so at most 25 drags run: counts 0 to 24 pass and
        // 25 stops the loop.
        while (screen.highlightedAddress!!.streetAddress == "88 Bayview Road" && swipes++ < 25) {
            // A negative dx and dy move the finger left and up.
            drag(map, -330f, -400f)
            host.runUntil { progress.visibility != View.VISIBLE } // the centre reverse-geocoded
        }
        // If the street never changed within the 25 drags, the test fails here.
        assertEquals("17 Bayview Drive", screen.highlightedAddress!!.streetAddress)
        assertEquals(screen.getString(R.string.map_confirm_button_shipping), confirm.text)

        confirm.performClick()
        host.runUntil { it is MainMenuActivity }
        // Confirming the dragged-to place enters the app with SHIPPING, and that place becomes the
        // delivery address.
        assertEquals(DeliveryType.SHIPPING, Address.deliveryType)
        assertEquals(listOf("Wine"), Menu.getInstance().menu.filter { it.enabled && !it.gift }.map { it.name }) // what ships
        Realm.getDefaultInstance().use { assertEquals("17 Bayview Drive", Address.getDeliveryAddress(it)?.streetAddress) }
    }

    @Test
    fun anAddressTypedAtTheStartIsSavedToTheStoreAndTheCloudAndEntersTheApp() {
        val user = Fixtures.newUser()
        Fixtures.signIn(user) // no location permission: the start asks for the address by typing
        val screen = host.launch { it is AddressEntryActivity } as AddressEntryActivity
        // The page of the non-gift entry fragment.
        val page = page(screen, gift = false)
        pickAddress(page, "Lantern", "42 Lantern Street")
        // Each pair is a field's hint resource and the text to put there; field finds the EditText
        // by that hint.
        val typed = listOf(R.string.placeholder_text_unit_number to "4B", R.string.placeholder_text_delivery_notes to "Ring twice")
        for ((hint, text) in typed) {
            // the keyboard types text into each field
            assertEquals(InputType.TYPE_CLASS_TEXT, field(page, hint).inputType and InputType.TYPE_MASK_CLASS)
            field(page, hint).setText(text)
        }
        // The page must have exactly one Switch; turning it on is what the later isSaved check
        // expects.
        page.all<Switch>().single().isChecked = true
        host.step()
        screen.findViewById<View>(R.id.fab).performClick()
        host.runUntil { it is MainMenuActivity }
        // single() requires the user to have exactly one address. copyFromRealm gives a detached
        // copy that can still be read after use closes the Realm.
        val saved = Realm.getDefaultInstance().use { realm ->
            Address.getAllUserAddresses(realm).single().let { realm.copyFromRealm(it) }
        }
        assertEquals(listOf("42 Lantern Street", "4B", "Ring twice", true), listOf(saved.streetAddress, saved.unitNumber, saved.deliveryNotes, saved.isSaved))
        // The newly saved address must also be the delivery address.
        Realm.getDefaultInstance().use { assertEquals(saved.id, Address.getDeliveryAddress(it)?.id) }
        // Waits for the upload: the server's list must hold an entry whose client_id is the local
        // id and whose unit number is 4B.
        host.runUntil { savedOnServer(user).any { it.optString("client_id") == saved.id && it.optString("unit_number") == "4B" } }
    }

    @Test
    fun theGiftTabTakesItsRecipientFromTheContactsAndNeedsOneToSave() {
        // Registers the Contacts provider below under the contacts authority and grants
        // READ_CONTACTS, so the app's contact lookup reaches it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        Fixtures.signIn(Fixtures.newUser())
        val screen = host.launch { it is AddressEntryActivity } as AddressEntryActivity
        // Tab index 1 holds the gift page, which is looked up only after a host step.
        screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        host.step()
        val gift = page(screen, gift = true)
        val fab = screen.findViewById<View>(R.id.fab)
        pickAddress(gift, "Anchor", "9 Anchor Avenue")
        // No recipient yet: the save button stays hidden and a tap where it was does nothing.
        assertEquals(View.GONE, fab.visibility)
        fab.performClick()
        host.step()
        assertTrue(host.top === screen && !screen.isFinishing)

        val name = field(gift, R.string.placeholder_text_gift_recipient_name)
        // A single ACTION_UP at x = name.right - 1 and y = 5. The test then expects an activity to
        // have been started for a result.
        name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, name.right - 1f, 5f, 0))
        // peek leaves the intent queued; its request code is echoed back through deliverResult.
        val picker = shadowOf(screen).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        // The provider below answers every query with its one row, so the row id 7 in the URI does
        // not change what comes back.
        host.deliverResult(picker.requestCode, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")))
        assertEquals("Jamie Rivera", name.text.toString())
        assertEquals("3105550199", field(gift, R.string.placeholder_text_gift_recipient_number).text.toString())
        field(gift, R.string.placeholder_text_gift_message).setText("Happy birthday!")
        host.step()
        // With a recipient and a message filled in, the save button must be visible.
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.runUntil { it is MainMenuActivity }
        // After entering, the GiftInfo singleton must hold the gift flag and the three entered
        // fields.
        GiftInfo.instance.run { assertEquals(listOf(true, "Jamie Rivera", "3105550199", "Happy birthday!"), listOf(on, recipientName, recipientMobileNumber, giftMessage)) }
    }

    @Test
    fun changingTheAddressWithACartFromAnotherStoreWarnsThatTheCartMayChange() {
        val user = Fixtures.signedInAtHome()
        val menu = host.launch { it is MainMenuActivity }
        // Adds the first Product in Realm to the cart. The empty subscribe handlers start the add
        // and ignore its outcome, and UNBOUND ties it to no lifecycle.
        Realm.getDefaultInstance().use { realm ->
            Cart.instance.add(ScopeProvider.UNBOUND, realm.where(Product::class.java).findFirst()!!, realm).subscribe({ }, { })
        }
        Menu.getInstance().store!!.storeId = "hc-store-0" // the cart's store (the stand-in has one store)
        // Tapping the title must lead to AddressEntryActivity, which the test then waits for.
        menu.findViewById<View>(R.id.textViewTitle).performClick()
        val screen = host.runUntil { it is AddressEntryActivity } as AddressEntryActivity
        pickAddress(page(screen, gift = false), "Lantern", "42 Lantern Street")
        screen.findViewById<View>(R.id.fab).performClick()
        // Waits for a new MainMenuActivity instance rather than the one launched at the start.
        host.runUntil { it is MainMenuActivity && it !== menu }
        Realm.getDefaultInstance().use { assertEquals("42 Lantern Street", Address.getDeliveryAddress(it)?.streetAddress) }
        // The warning is checked after re-entry: the latest dialog's title must contain the
        // address change title.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).title.contains(screen.getString(R.string.address_change_dialog_title)))
    }

    /** The device's contacts app: one phone entry. */
    class Contacts : ContentProvider() {
        /**
         * Returning true reports a successful start, so the provider can be queried.
         */
        override fun onCreate() = true
        /**
         * Returns one row for any query, built from the projection: the NUMBER column gets the
         * number and every other column the name. The projection must not be null.
         */
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(projection)
                .apply { addRow(projection!!.map { if (it == ContactsContract.CommonDataKinds.Phone.NUMBER) "3105550199" else "Jamie Rivera" }) }
        /**
         * No type and no writes: insert returns null, and delete and update report zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Picks the entry fragment by isGift. first throws if no matching fragment is attached, and
     * view!! requires its view to exist.
     */
    private fun page(screen: AddressEntryActivity, gift: Boolean): View =
            screen.supportFragmentManager.fragments.filterIsInstance<AddressEntryFragment>().first { it.isGift == gift }.view!!

    /**
     * Finds the TextInputLayout whose hint equals the resolved string and returns its inner
     * EditText.
     */
    private fun field(page: View, hint: Int): EditText =
            page.all<TextInputLayout>().first { it.hint == page.context.getString(hint) }.editText!!

    /** Types [query] into the address field and taps the suggestion for [street], as the drop-down does. */
    private fun pickAddress(page: View, query: String, street: String) {
        val box = page.all<InstantAutoCompleteTextView>().single()
        box.requestFocus()
        box.setText(query)
        val adapter = box.adapter
        // Suggestions fill the adapter after the text is set, so the test polls until one of them
        // has the wanted street.
        host.runUntil { (0 until adapter.count).any { (adapter.getItem(it) as Address).streetAddress == street } }
        val at = (0 until adapter.count).first { (adapter.getItem(it) as Address).streetAddress == street }
        // Calls the item listener directly, with a throwaway ListView holding the same adapter, as
        // if that drop-down row were tapped; the view argument is null and the id is 0.
        box.onItemClickListener.onItemClick(ListView(page.context).also { it.adapter = adapter }, null, at, 0)
        host.step()
    }

    /** Types [query] into the map's search box and taps the suggestion for [street]. */
    private fun search(screen: LocationMapActivity, query: String, street: String) {
        val search = screen.findViewById<FloatingSearchView>(R.id.floatingSearchView)
        // The box is focused, with a step, before the text is set.
        search.setSearchFocused(true)
        host.step()
        search.setSearchText(query)
        val list = screen.window.decorView.findViewById<android.support.v7.widget.RecyclerView>(com.arlib.floatingsearchview.R.id.suggestions_list)
        // Suggestion rows may hold more than the street, so their texts are matched by prefix.
        host.runUntil { texts(list).any { it.startsWith(street) } }
        // Only the layout manager's current children are searched, so the wanted row must be laid
        // out.
        list.layoutManager!!.let { lm -> (0 until lm.childCount).map { lm.getChildAt(it)!! } }
                .first { texts(it).any { t -> t.startsWith(street) } }.performClick()
        host.step()
        // The tapped suggestion must move the pin to that street.
        assertEquals(street, screen.highlightedAddress!!.streetAddress)
    }

    /** A finger put on [map] and moved by [dx], [dy] pixels in short steps, then lifted. */
    private fun drag(map: View, dx: Float, dy: Float) {
        val down = SystemClock.uptimeMillis()
        // Each step is 16 ms later and a twentieth of the way from (370, 780). With dx = -330,
        // step 10 is at x = 370 - 165 = 205; with dy = -400, step 20 ends at (40, 380).
        fun touch(action: Int, step: Int) =
                map.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16L, action, 370f + dx * step / 20, 780f + dy * step / 20, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        (1..20).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        // The lift happens at the last move's point, so it adds no movement.
        touch(MotionEvent.ACTION_UP, 20)
    }

    /** The user's saved addresses as the backend hands them to the app at session start. */
    private fun savedOnServer(user: Fixtures.User): List<JSONObject> {
        val c = URL("http://127.0.0.1:1337/webhook/session/v2").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.setRequestProperty("X-Parse-Session-Token", user.sessionToken)
        // Reads success.user.saved_addresses; any missing key throws a JSONException.
        val list = JSONObject(c.inputStream.bufferedReader().readText()).getJSONObject("success").getJSONObject("user").getJSONArray("saved_addresses")
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    /**
     * Includes the receiver itself, then keeps the views of type T.
     */
    private inline fun <reified T : View> View.all(): List<T> = views(this).filterIsInstance<T>()

    /**
     * Pre-order walk: the view first, then each child's subtree in index order.
     */
    private fun views(v: View): List<View> =
            listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * The texts of every TextView under view, the view itself included, in walk order.
     */
    private fun texts(view: View): List<String> = view.all<TextView>().map { it.text.toString() }
}
