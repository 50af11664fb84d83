/*
 * Runs the landing screen where a user chooses email sign-in, email registration or Facebook
 * login, over a motion-driven background with an optional gift-invite splash. The splash follows
 * invite properties read on each resume and those delivered by events, and it is hidden whenever
 * they are null. Facebook login goes through ParseFacebookUtils, and its result returns through
 * onActivityResult. Returning users are signed in directly, while new users first have their Parse
 * user filled from a Graph "me" request. The loading overlay is raised before the login starts and
 * is dismissed on the failure paths.
 */
package com.rennolix.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.nvanbenschoten.motion.ParallaxImageView
import com.parse.LogInCallback
import com.parse.ParseException
import com.parse.ParseUser
import com.parse.facebook.ParseFacebookUtils
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.UserSessionManager
import com.rennolix.model.DidReceiveGiftInviteEvent
import com.rennolix.model.Event
import com.rennolix.model.GiftInvite
import com.rennolix.util.MissingRequiredUserPropertyException
import com.rennolix.util.MobileNumberNotVerifiedException
import com.rennolix.util.populateParseUserWithFacebookUser
import com.rennolix.view.GiftInviteSplashView
import kotlinx.android.synthetic.main.activity_sign_in_options.*
import org.json.JSONObject

class SignInOptionsActivity : BaseActivity() {

    companion object {
        const val tag = "SignInOptionsActivity"
        const val INTENT_KEY_SHOW_LOGGED_OUT_FROM_SESSION_DIALOG = "showLoggedOutFromSessionDialog"
        /**
         * The flag defaults to false, so callers that omit it get no logged-out dialog in
         * onCreate.
         */
        fun newIntent(context: Context, showLoggedOutFromSessionDialog: Boolean = false): Intent {
            val intent = Intent(context, SignInOptionsActivity::class.java)
            intent.putExtra(INTENT_KEY_SHOW_LOGGED_OUT_FROM_SESSION_DIALOG, showLoggedOutFromSessionDialog)
            return intent
        }
    }

    /**
     * Used by trackScreenView, which gives the event name "Landing Page Viewed".
     */
    override var screenName = "Landing Page"

    override fun trackScreenView() {
        super.trackScreenView()
        AnalyticsTracker.instance.trackEvent(this, "$screenName Viewed");
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_options)

        val debugItem: ImageView = findViewById(R.id.debugItem)
        debugItem.visibility = View.GONE

        imageViewBackground.setImageResource(R.drawable.splash_image_1)

        // The dialog appears only when the caller passed true to newIntent; its OK button just
        // closes it.
        if (intent.getBooleanExtra(INTENT_KEY_SHOW_LOGGED_OUT_FROM_SESSION_DIALOG, false)) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.invalid_parse_session_token_dialog_title)
                    .setMessage(R.string.invalid_parse_session_token_dialog_message)
                    .setPositiveButton(R.string.ok) { dialog, which -> }
                    .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with unregisterSensorManager in onPause, so the parallax background reads sensors
        // only while the screen is in the foreground.
        imageViewBackground.registerSensorManager()

        // Re-reads the active invite on every resume, so an invite that arrived while the screen
        // was paused still shows.
        updateWithInviteProperties(GiftInvite.activeInviteProperties)
    }

    override fun onPause() {
        super.onPause()
        imageViewBackground.unregisterSensorManager()
    }

    override fun onEvent(event: Event) {
        super.onEvent(event)
        if (event is DidReceiveGiftInviteEvent) {
            updateWithInviteProperties(event.inviteProperties)
        }
    }

    /**
     * A null value means there is no invite and the splash is hidden; otherwise the splash is
     * filled first and then made visible.
     */
    fun updateWithInviteProperties(inviteProperties: JSONObject?) {
        if (inviteProperties != null) {
            giftInviteSplashView.updateWithInviteProperties(inviteProperties)
            giftInviteSplashView.visibility = View.VISIBLE
        }
        else {
            giftInviteSplashView.visibility = View.GONE
        }
    }

    fun emailSignInClick(v: View) {
        trackActionTapped("login")
        val intent = SignInEmailActivity.newIntent(this)
        startActivity(intent)
    }

    fun emailSignUpClick(v: View) {
        trackActionTapped("register")
        val intent = RegistrationProfileActivity.newIntent(this)
        startActivity(intent)
    }

    fun facebookClick(v: View) {
        trackActionTapped("Facebook")
        val permissions = mutableListOf("public_profile", "email")
        showFullScreenLoadingView(true)

        // The callback receives either a user, or a null user with a ParseException that may
        // itself be null.
        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, LogInCallback { user, e ->
            if (user != null) {
                // A returning Facebook user is signed in at once with no profile fetch; only new
                // users go on to the Graph request below.
                if (!user.isNew) {
                    UserSessionManager.setRegistration(false)
                    AnalyticsTracker.instance.trackLogin(this@SignInOptionsActivity, success = true, accountType = "Facebook")
                    UserSessionManager.userDidSignIn(this)
                } else {
                    UserSessionManager.setRegistration(true)
                    // User signed in successfully with FB.
                    val accessToken = AccessToken.getCurrentAccessToken()
                    if (accessToken != null) {
                        // Requests the current Facebook user's profile, limited to the fields set
                        // below, and uses it to fill the new Parse user.
                        val request = GraphRequest.newMeRequest(
                                accessToken, GraphRequest.GraphJSONObjectCallback { fbUser, graphResponse ->
                            if (fbUser != null) {
                                try {
                                    user.populateParseUserWithFacebookUser(fbUser)
                                } catch (e: MissingRequiredUserPropertyException) {
                                    Log.e(SignInOptionsActivity.tag, "Missing Required User Property: ${e.missingProperty}")
                                } catch (e: MobileNumberNotVerifiedException) {
                                } finally {
                                    // Sits in finally so sign-in continues even when population
                                    // throws for a missing required property or an unverified
                                    // mobile number.
                                    UserSessionManager.userDidSignIn(this@SignInOptionsActivity)
                                }
                            } else {
                                // Without Facebook profile data, the user is sent to fill in
                                // registration by hand, and this screen is closed.
                                val intent = RegistrationProfileActivity.newIntent(this)
                                startActivity(intent)
                                finish()
                            }
                        })
                        val parameters = Bundle()
                        parameters.putString("fields", "id, first_name, last_name, gender, birthday, link, email")
                        request.parameters = parameters
                        request.executeAsync()
                    } else {
                        // Without an access token there is nothing to fetch, so only the loading
                        // overlay is removed.
                        dismissFullScreenLoadingView(true)
                    }
                }
            } else {
                dismissFullScreenLoadingView(true)
                // The failure reason is the exception message, or else its code, or else 0. For
                // example, an exception with no message and code 101 records "101", and a null
                // exception records "0".
                AnalyticsTracker.instance.trackRegistration(this@SignInOptionsActivity,
                        false, "Facebook", e?.message ?: (e?.code ?: 0).toString())
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result of the Facebook login activity so that ParseFacebookUtils can
        // deliver it to the callback in facebookClick.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data)
    }
}
