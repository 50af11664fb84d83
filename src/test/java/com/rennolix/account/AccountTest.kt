/*
 * Drives each account flow through the app's own screens from launch: email sign-in and its error
 * dialogs, the underage refusal, registration with an avatar, mobile PIN verification, password
 * reset, the social sign-in button, logout from the drawer, a session revoked on the server, and
 * the location prompt after sign-in. The private helpers act as a user would. click finds a view
 * by its visible string, tap finds one by id, type fills a field, dialogAfter captures the next
 * dialog, and answerPermission plays the system's reply. Assertions then read both the screen and
 * the user's record as the server holds it, fetched through Fixtures.
 */
package com.rennolix.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.mikepenz.materialdrawer.model.interfaces.Nameable
import com.parse.ParseUser
import com.rennolix.AppTest
import com.rennolix.Fixtures
import com.rennolix.R
import com.rennolix.activity.AddressEntryActivity
import com.rennolix.activity.BaseActivity
import com.rennolix.activity.LocationPermissionActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.PinVerificationActivity
import com.rennolix.activity.RegistrationProfileActivity
import com.rennolix.activity.ResetPasswordActivity
import com.rennolix.activity.SignInEmailActivity
import com.rennolix.activity.SignInOptionsActivity
import com.rennolix.model.Address
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The account jobs, each from the app's start through its own screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    /**
     * Resolves a string resource through the application, so assertions compare against the same
     * text the screens show; args fill any format placeholders.
     */
    private fun str(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    /** Taps the view of the screen on top that shows [text]. */
    private fun click(text: Int) {
        // Depth-first search that checks the view itself before its children in index order, and
        // returns the first TextView whose text equals the resolved string exactly.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == str(text)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The !! makes a missing label fail the test at once instead of tapping nothing; a host
        // step follows each click before the next action.
        find(host.top.window.decorView)!!.performClick()
        host.step()
    }

    /**
     * Works like click, but finds the view by id on the top screen; an unknown id gives null and
     * fails at performClick.
     */
    private fun tap(id: Int) { host.top.findViewById<View>(id).performClick(); host.step() }

    /**
     * Unlike tap and click, no host step follows, so several fields can be filled before one
     * action is taken.
     */
    private fun type(id: Int, text: String) = host.top.findViewById<EditText>(id).setText(text)

    /** Does [action], then waits for the dialog it brings up and gives it with its message. */
    private fun dialogAfter(action: () -> Unit): Pair<Dialog, String> {
        // Remembers the latest dialog before the action, so an older dialog still recorded by
        // ShadowDialog is not mistaken for the new one; the wait needs a different instance that
        // is showing.
        val before = ShadowDialog.getLatestDialog()
        action()
        host.runUntil { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
        val dialog = ShadowDialog.getLatestDialog()
        // The message is read from android.R.id.message, the message view of standard alert
        // dialogs; a dialog without one fails on the !!.
        return dialog to dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    /** Answers the system's permission dialog for the screen on top. */
    private fun answerPermission(grant: Boolean) {
        // Waits until the top activity's shadow has recorded a permission request, then takes that
        // request's code and permission list.
        val request = host.runUntil { shadowOf(it).lastRequestedPermission != null }.let { shadowOf(it).lastRequestedPermission }
        // Granting in the application's shadow first makes later permission checks agree with the
        // GRANTED result delivered below; a refusal leaves the permissions as they were.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Calls the activity's callback directly, with one result per requested permission; for
        // example, two permissions with grant false give [DENIED, DENIED].
        host.top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { answer })
        host.step()
    }

    private fun signInWithEmail(email: String, password: String) {
        // host.top may throw when nothing is on top yet, and runCatching turns that into null.
        // When the email screen is already showing, as after an error dialog, the launch and the
        // option tap are skipped and the same fields are typed again.
        if (runCatching { host.top }.getOrNull() !is SignInEmailActivity) {
            host.launch { it is SignInOptionsActivity }
            click(R.string.sign_in_options_email_sign_in)
        }
        type(R.id.editTextEmail, email)
        type(R.id.editTextPassword, password)
        click(R.string.label_sign_in)
    }

    /**
     * Reads the signed-in user's record from the server using the current session token, so
     * assertions see what was stored remotely; it needs a current user.
     */
    private fun serverUser(): org.json.JSONObject = Fixtures.parse("GET", "users/me", token = ParseUser.getCurrentUser().sessionToken)

    /**
     * Formats the current day with its year moved back by the given number, as MM/dd/yyyy in the
     * US locale, so birthdayYearsAgo(20) is exactly twenty years before today.
     */
    private fun birthdayYearsAgo(years: Int) =
            SimpleDateFormat("MM/dd/yyyy", Locale.US).format(Calendar.getInstance().apply { add(Calendar.YEAR, -years) }.time)

    @Test
    fun signInWithEmailGoesIntoTheAppAndShowsTheCodesMessagesForAMalformedEmailAndAWrongPassword() {
        val user = Fixtures.newUser()
        Fixtures.saveAddress(user)
        Fixtures.deviceAt()
        // The malformed address gets the resource message, and the wrong password gets the
        // server's literal text. Because the screen stays on email sign-in, the later calls reuse
        // it without relaunching.
        assertEquals(str(R.string.email_validation_error_invalid_domain), dialogAfter { signInWithEmail("someone@example", Fixtures.PASSWORD) }.second)
        assertEquals("Invalid username/password.", dialogAfter { signInWithEmail(user.email, "wrong-password") }.second)
        signInWithEmail(user.email, Fixtures.PASSWORD)
        // Reaching the menu is not enough: the current Parse user must also be the fixture user.
        host.runUntil { it is MainMenuActivity }
        assertEquals(user.id, ParseUser.getCurrentUser().objectId)
    }

    @Test
    fun anUnderageUserWhoSignsInIsRefusedWithTheDialogAndSignedOut() {
        // A birthday twenty years back makes this user underage.
        val user = Fixtures.newUser("birthday" to birthdayYearsAgo(20))
        assertEquals(str(R.string.sign_in_error_underage_dialog_message), dialogAfter { signInWithEmail(user.email, Fixtures.PASSWORD) }.second)
        // The test waits for the current user to clear rather than checking at once, then checks
        // that the screen stayed on email sign-in.
        host.runUntil { ParseUser.getCurrentUser() == null }
        assertTrue(host.top is SignInEmailActivity)
    }

    private fun fillRegistration(birthday: String, mobile: String, email: String) {
        type(R.id.editTextFirstNameProfile, "Robin")
        type(R.id.editTextLastNameProfile, "Reyes")
        type(R.id.editTextBirthday, birthday)
        type(R.id.editTextMobile, mobile)
        type(R.id.editTextEmail, email)
        type(R.id.editTextPassword, Fixtures.PASSWORD)
    }

    /**
     * Returns null when the layout is absent or shows no error, so a runUntil on it keeps polling
     * instead of throwing.
     */
    private fun fieldError(layout: Int) = host.top.findViewById<TextInputLayout>(layout)?.error?.toString()

    @Test
    fun registerWithEmailSavesTheProfileWithAvatarAndGoesOnToPinVerification() {
        host.launch { it is SignInOptionsActivity }
        click(R.string.sign_in_options_email_sign_up)
        val screen = host.runUntil { it is RegistrationProfileActivity }
        // nanoTime gives each run a fresh email address.
        val email = "r${System.nanoTime()}@example.com"
        fillRegistration("07/04/1990", Fixtures.newMobile(), email)
        // Selects the spinner's second entry; the saved stated_source is only checked below for
        // being non-empty.
        screen.findViewById<Spinner>(R.id.spinnerStatedSource).setSelection(1)
        // The avatar: storage and camera allowed, then a picture chosen in the gallery
        tap(R.id.imageViewAvatar)
        answerPermission(grant = true)
        // A real 64 by 64 JPEG is written into the screen's cache dir so the app has readable
        // image bytes. The result must carry the activity's own REQUEST_CODE_IMAGE_PICKER to be
        // taken as the gallery pick.
        val picture = File(screen.cacheDir, "picked.jpg")
        picture.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        host.deliverResult(RegistrationProfileActivity.REQUEST_CODE_IMAGE_PICKER, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        tap(R.id.buttonContinue)

        host.runUntil { it is PinVerificationActivity }
        val saved = serverUser()
        // The four profile fields are read back from the server in the same order as the expected
        // list.
        assertEquals(listOf(email, "Robin", "Reyes", "07/04/1990"), listOf("email", "firstname", "lastname", "birthday").map { saved.getString(it) })
        assertTrue(saved.getString("stated_source").isNotEmpty())
        // Only the ending of the stored file name is compared, so any prefix on the name is
        // allowed.
        assertTrue(saved.getJSONObject("photo").getString("name").endsWith("photo.jpg"))
        // optBoolean reads a missing field as false, so this holds whether the server stores false
        // or nothing.
        assertFalse(saved.optBoolean("mobileVerified"))
    }

    @Test
    fun registrationRefusesUnder21AndShowsTheServersReasonBesideTheMobileField() {
        // Creating another user first takes its mobile number, so once the age is accepted the
        // second attempt meets that number already in use.
        val taken = Fixtures.newUser().mobile
        host.launch { it is SignInOptionsActivity }
        click(R.string.sign_in_options_email_sign_up)
        host.runUntil { it is RegistrationProfileActivity }
        fillRegistration(birthdayYearsAgo(20), taken, "r${System.nanoTime()}@example.com")
        tap(R.id.buttonContinue)
        // The age refusal is checked right after the tap, with no wait, and no user may be signed
        // in afterwards.
        assertEquals(str(R.string.registration_underage_dialog_message), fieldError(R.id.textInputLayoutBirthday))
        assertNull(ParseUser.getCurrentUser())

        // Only the birthday changes; the other fields, including the taken mobile, keep their
        // values.
        type(R.id.editTextBirthday, "07/04/1990")
        tap(R.id.buttonContinue)
        // The wait also ends if the screen leaves registration, so an unexpected success fails the
        // assertion instead of waiting on.
        host.runUntil { fieldError(R.id.textInputLayoutMobile) != null || it !is RegistrationProfileActivity }
        assertEquals("This mobile number is already used by another account.", fieldError(R.id.textInputLayoutMobile))
    }

    @Test
    fun verifyTheMobileNumberWithThePinSentBySmsAfterAWrongOne() {
        val user = Fixtures.newUser("mobileVerified" to false)
        Fixtures.saveAddress(user)
        Fixtures.deviceAt()
        Fixtures.signIn(user)
        host.launch { it is PinVerificationActivity }
        // Waits until the server's SMS log for this mobile has an entry, then takes the newest;
        // the PIN is the last four characters of its body.
        val sms = host.runUntil { Fixtures.recorded("sms", user.mobile).isNotEmpty() }.let { Fixtures.recorded("sms", user.mobile).last() }
        val pin = sms.getString("body").takeLast(4)
        // four digits send the PIN at once
        assertEquals(str(R.string.pin_verification_incorrect_dialog_message), dialogAfter { type(R.id.editTextPIN, if (pin == "0000") "1111" else "0000") }.second)
        type(R.id.editTextPIN, pin)
        tap(R.id.buttonContinue)
        host.runUntil { it is MainMenuActivity }
        assertTrue(serverUser().getBoolean("mobileVerified"))
    }

    @Test
    fun resetPasswordSendsTheMailAndAnUnknownEmailGetsItsOwnDialog() {
        val user = Fixtures.newUser()
        host.launch { it is SignInOptionsActivity }
        click(R.string.sign_in_options_email_sign_in)
        type(R.id.editTextEmail, user.email)
        click(R.string.sign_in_forgot_password)
        host.runUntil { it is ResetPasswordActivity }
        // The same steps run once for the user's email and once for a fresh address no user has,
        // and each pass checks its own outcome.
        for (email in listOf(user.email, "nobody${System.nanoTime()}@example.com")) {
            type(R.id.editTextEmail, email)
            // Clicking the view whose text is the confirm dialog's title opens a confirmation. Its
            // positive button, android.R.id.button1, then brings up a second dialog with the
            // result.
            val (confirm, _) = dialogAfter { click(R.string.reset_password_confirm_dialog_title) }
            val (_, message) = dialogAfter { confirm.findViewById<View>(android.R.id.button1).performClick() }
            if (email == user.email) {
                // The success text is the prefix, a space, the email and a period. The mail
                // recorded for that address must carry a link with a token parameter.
                assertEquals(str(R.string.reset_password_success_dialog_message_prefix) + " " + email + ".", message)
                assertTrue(Fixtures.recorded("mail", email).last().getString("link").contains("token="))
            } else {
                assertEquals(str(R.string.reset_password_error_no_email_message_format, email), message)
            }
        }
    }

    @Test
    fun facebookSignInRunsThroughTheStandInAndLeavesTheUserOnTheSignInOptions() {
        // The cast is needed to watch fullscreenLoadingView.
        val screen = host.launch { it is SignInOptionsActivity } as BaseActivity
        click(R.string.sign_in_options_social)
        // With ?. a null loading view also counts as not visible. After the wait, no user is
        // signed in and the same screen instance is still on top.
        host.runUntil { screen.fullscreenLoadingView?.visibility != View.VISIBLE }
        assertNull(ParseUser.getCurrentUser())
        assertTrue(host.top === screen)
    }

    @Test
    fun logoutFromTheDrawerEndsTheSessionClearsTheSavedAddressesAndReturnsToSignIn() {
        val user = Fixtures.signedInAtHome()
        val menu = host.launch { it is MainMenuActivity } as BaseActivity
        val realm = Realm.getDefaultInstance()
        assertTrue(realm.where(Address::class.java).findAll().any { it.isSaved })
        // drawer!! fails the test if the menu screen has no drawer.
        val drawer = menu.drawer!!
        drawer.openDrawer()
        // Finds the drawer item by its displayed name LOGOUT and selects it with fireOnClick true,
        // so its click handler runs as a tap's would.
        drawer.setSelection(drawer.drawerItems.first { (it as? Nameable<*>)?.name?.text?.toString() == "LOGOUT" }, true)
        host.runUntil { it is SignInOptionsActivity }
        assertNull(ParseUser.getCurrentUser())
        // After logout no Realm address is still flagged as saved and there is no delivery
        // address. The old session token is refused by the server, so the direct call fails.
        assertFalse(realm.where(Address::class.java).findAll().any { it.isSaved })
        assertNull(Address.getDeliveryAddress(realm))
        assertTrue(runCatching { Fixtures.parse("GET", "users/me", token = user.sessionToken) }.isFailure)
        realm.close()
    }

    @Test
    fun aRevokedSessionSignsTheUserOutWithTheLoggedOutDialog() {
        val user = Fixtures.newUser()
        Fixtures.saveAddress(user)
        Fixtures.signIn(user)
        Fixtures.parse("POST", "logout", token = user.sessionToken) // the session ends on the server
        // Launching with the revoked token must bring up the logged-out dialog, and the current
        // user must be cleared.
        assertEquals(str(R.string.invalid_parse_session_token_dialog_message), dialogAfter { host.launch { it is SignInOptionsActivity } }.second)
        assertNull(ParseUser.getCurrentUser())
    }

    @Test
    fun afterAFreshSignInGrantingLocationGoesOnToTheNearbySavedAddress() {
        answerLocationAfterAFreshSignIn(grant = true)
        host.runUntil { it is MainMenuActivity }
    }

    @Test
    fun refusingLocationGoesOnToTypingTheAddress() {
        answerLocationAfterAFreshSignIn(grant = false)
        host.runUntil { it is AddressEntryActivity }
    }

    /**
     * Shared by the two location tests. deviceAt with granted = false leaves location ungranted,
     * so a fresh email sign-in reaches LocationPermissionActivity. The allow button there leads to
     * the system request, which is answered with grant.
     */
    private fun answerLocationAfterAFreshSignIn(grant: Boolean) {
        val user = Fixtures.newUser()
        Fixtures.saveAddress(user)
        Fixtures.deviceAt(granted = false)
        signInWithEmail(user.email, Fixtures.PASSWORD)
        host.runUntil { it is LocationPermissionActivity }
        click(R.string.location_permission_button_allow)
        answerPermission(grant)
    }
}
