/*
 * Drives the gift flow under Robolectric. It covers sending a round to a contact picked from the
 * address book, being offered a reminder text when the contact was already invited, and accepting
 * a received round on entry. Contacts is a content provider registered under the contacts
 * authority that answers every query with one row built from its shared phone field, so the test
 * changes that field before each pick. Rounds are also created and read directly over HTTP with a
 * user's session token. This lets a test set up an earlier invite and then check what the app
 * saved.
 */
package com.rennolix.gifting

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.AppTest
import com.rennolix.BuildConfig
import com.rennolix.Fixtures
import com.rennolix.R
import com.rennolix.activity.CheckoutActivity
import com.rennolix.activity.GiftInviteDetailsActivity
import com.rennolix.activity.GiftInviteProductListActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.model.Cart
import com.rennolix.orders.OrderFixtures
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Sending a round to a contact, and redeeming a received one. */
@RunWith(RobolectricTestRunner::class)
class GiftingJobsTest : AppTest() {

    /** The device's address book as the contacts app serves it: one contact, [phone]. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Email lookups get just an address row; any other URI gets phone, contact id and both
         * names. Columns follow the projection when one is given, and a requested column the row
         * lacks comes back null.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val row = if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) mapOf("data1" to "dana@example.com")
            else mapOf("data1" to phone, "contact_id" to "7", "data2" to "Dana", "data3" to "Reyes")
            val columns = projection ?: row.keys.toTypedArray()
            return MatrixCursor(columns).apply { addRow(columns.map { row[it] }) }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        /**
         * Shared by every instance and read at query time, so the test sets it before each pick.
         */
        companion object { var phone = "" }
    }

    private fun mainMenu(user: Fixtures.User): MainMenuActivity {
        Fixtures.deviceAt()
        Fixtures.signIn(user)
        return host.launch { it is MainMenuActivity } as MainMenuActivity
    }

    /**
     * Waits until a row showing product is bound and taps it. It then returns a picked-contact
     * result; Contacts answers that data URI from phone, whatever id the URI carries.
     */
    private fun pickContact(list: GiftInviteProductListActivity, product: String) {
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        host.runUntil { (0 until rows.childCount).any { product in texts(rows.getChildAt(it)) } }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { product in texts(it) }.performClick()
        host.step()
        host.deliverResult(GiftInviteProductListActivity.REQUEST_CODE_PICK_CONTACT, Activity.RESULT_OK,
                Intent().setData(Uri.parse("content://com.android.contacts/data/42")))
    }

    /** Sends a round as the app's details screen does (POST /gift/invite), as if from an earlier run. */
    private fun sendRound(from: Fixtures.User, phone: String, firstName: String) {
        val invite = JSONObject(mapOf("product" to "5f1d00000000000000002002", "phone_number" to phone, "first_name" to firstName, "link" to "https://delivery-app.example/g/1"))
        (java.net.URL("http://127.0.0.1:1337/gift/invite").openConnection() as java.net.HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            setRequestProperty("Content-Type", "application/json"); setRequestProperty("X-Parse-Session-Token", from.sessionToken)
            outputStream.use { it.write(invite.toString().toByteArray()) }
            // A non-200 reply stops the test with the backend's error body as the message.
            check(responseCode == 200) { errorStream.bufferedReader().readText() }
        }
    }

    /** The rounds [user] has sent, as the backend keeps them (the list screen's GET /gift/invite). */
    private fun sentRounds(user: Fixtures.User): List<JSONObject> {
        // Reads the sender's list with the session token; the reply's gifts array becomes one
        // JSONObject per round.
        val c = java.net.URL("http://127.0.0.1:1337/gift/invite").openConnection().apply { setRequestProperty("X-Parse-Session-Token", user.sessionToken) }
        val gifts = JSONObject(c.getInputStream().bufferedReader().readText()).getJSONArray("gifts")
        return (0 until gifts.length()).map { gifts.getJSONObject(it) }
    }

    @Test
    fun aRoundGoesToAPickedContactAndAnInvitedOneIsOfferedAReminderByText() {
        // Granting contacts access and registering Contacts under the contacts authority lets the
        // app's lookups reach the one-row provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val me = OrderFixtures.customer()
        // The tail runs from 1000 to 9999, giving numbers such as 4245551234; this same number is
        // later picked as the already invited contact.
        val invited = "424555" + (1000..9999).random()
        sendRound(me, invited, "Dana")
        val main = mainMenu(me)
        host.tapDrawer(main, "Send a Round")
        val list = host.runUntil { it is GiftInviteProductListActivity } as GiftInviteProductListActivity
        // Waits for the list to show its remaining-sends count before picking.
        host.runUntil { "2 SENDS REMAINING" in host.texts() }

        // A new contact: eligible, so the details screen opens with the contact filled in.
        Contacts.phone = "(424) 555-" + (1000..9999).random()
        pickContact(list, "Red Bluff Cabernet")
        val details = host.runUntil { it is GiftInviteDetailsActivity }
        // The names and phone come from the data row, and the email from the separate email query.
        assertEquals(listOf("Dana", "Reyes", Contacts.phone, "dana@example.com"), listOf(R.id.editTextFirstName, R.id.editTextLastName,
                R.id.editTextPhone, R.id.editTextEmail).map { details.findViewById<EditText>(it).text.toString() })
        // Sending makes the round's link (Branch, answered by the stand-in) and saves the invite with it.
        val form = details.findViewById<View>(R.id.editTextMessage).parent as ViewGroup
        (0 until form.childCount).map { form.getChildAt(it) }.first { texts(it) == listOf(details.getString(R.string.gift_invite_send)) }.performClick()
        // Sending returns to the product list on top.
        host.runUntil { it === list }
        // The backend keeps only digits, so (424) 555-1234 is matched as 4245551234.
        val round = sentRounds(me).first { it.getString("phone_number") == Contacts.phone.filter(Char::isDigit) }
        assertTrue(round.getString("link"), round.getString("link").startsWith(BuildConfig.LOCAL_BACKEND + "/l/"))

        // The contact already invited: the code's message, and a reminder by text.
        Contacts.phone = invited
        pickContact(list, "Red Bluff Cabernet")
        // This path shows a platform AlertDialog, unlike the androidx one the received round shows
        // below.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        assertTrue(list.getString(R.string.gift_invite_already_sent_pending_dialog_message_format, "Dana") in texts(dialog.window!!.decorView))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs work the button posted, so the SMS intent is started before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sms = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to "smsto:$invited", sms.action to sms.dataString)
        // The text's last line is the link the earlier round was sent with.
        assertTrue(sms.getStringExtra("sms_body")!!.endsWith("\nhttps://delivery-app.example/g/1"))
    }

    @Test
    fun aReceivedRoundIsOfferedOnEntryAndAcceptingItOpensCheckoutWithTheProduct() {
        val me = OrderFixtures.customer()
        // Another new customer sends a round to this user's mobile, so one is waiting at sign-in.
        sendRound(OrderFixtures.customer(), me.mobile, "Test")
        mainMenu(me)
        // Waits until any dialog shows, then takes the latest as the androidx offer dialog.
        val dialog = host.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }.let { ShadowDialog.getLatestDialog() as AlertDialog }
        assertTrue(texts(dialog.window!!.decorView).toString(), texts(dialog.window!!.decorView).any { "RED BLUFF CABERNET" in it })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.runUntil { it is CheckoutActivity }
        // At least one item must now be in the shared cart.
        assertTrue(Cart.getInstance().count >= 1)
    }
}
