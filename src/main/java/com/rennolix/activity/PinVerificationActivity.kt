/*
 * Verifies a mobile number by texting a random four-digit PIN through the cloud service and
 * comparing what the user types against it on the device. The expected PIN and whether one still
 * needs sending survive activity recreation through the saved instance state, so rotating the
 * screen does not send a new code. A match sets the current user's mobileVerified flag and saves
 * it. Once the save succeeds, the screen either completes sign-in or finishes with RESULT_OK,
 * depending on the extra it was started with.
 */
package com.rennolix.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.parse.ParseUser
import com.rennolix.BuildConfig
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.UserSessionManager
import com.rennolix.service.RennolixCloud
import java.security.SecureRandom

class PinVerificationActivity : BaseActivity() {

    lateinit var buttonResend: MaterialButton
    override var screenName = "Verify PIN"

    var mobileNumber: String? = null
    /**
     * The expected code. It stays null until requestPIN runs, and while it is null a continue tap
     * does nothing.
     */
    var pin: String? = null

    /**
     * Cleared after the first onResume sends a PIN, so returning from the background does not send
     * another.
     */
    var shouldRequestPIN = true
    /**
     * Auto-submit fires at most once per activity instance; after that the user must press
     * continue.
     */
    var shouldAutoSubmit = true

    /**
     * Chooses whether a verified user is signed in or the screen simply finishes.
     */
    var isForSignIn = true

    override fun trackScreenView() {
        super.trackScreenView()
        AnalyticsTracker.instance.trackEvent(this, "$screenName Viewed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pin_verification)
        showUpAffordanceIfAvailable()

        if (savedInstanceState != null) {
            pin = savedInstanceState.getString("pin")
            shouldRequestPIN = savedInstanceState.getBoolean("shouldRequestPIN", shouldRequestPIN)
        }

        //region Extras
        isForSignIn = intent.getBooleanExtra(EXTRA_IS_FOR_SIGN_IN, isForSignIn)
        // A missing number leaves mobileNumber null, which makes requestPIN return without sending
        // or setting a PIN.
        mobileNumber = intent.getStringExtra(EXTRA_MOBILE_NUMBER)
        //endregion

        //region findViewById<EditText>(R.id.editTextPIN).addTextChangedListener
        findViewById<EditText>(R.id.editTextPIN).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Triggers at exactly four characters, the width generatePIN produces. The flag is
                // cleared first so later edits to the field do not submit again.
                if (shouldAutoSubmit && s.toString().length == 4) {
                    shouldAutoSubmit = false
                    val button = findViewById<Button>(R.id.buttonContinue)
                    continueClick(button)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        //endregion

        //region buttonResend
        buttonResend = findViewById(R.id.buttonResend)
        buttonResend.setOnClickListener { v -> resendClick(v) }
    }

    override fun onResume() {
        super.onResume()

        findViewById<EditText>(R.id.editTextPIN).requestFocus()

        // onResume follows onCreate, so a restored shouldRequestPIN of false keeps the PIN already
        // sent.
        if (shouldRequestPIN) {
            requestPIN()
            shouldRequestPIN = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("pin", pin)
        outState.putBoolean("shouldRequestPIN", shouldRequestPIN)
    }

    fun continueClick(v: View) {
        trackActionTapped("continue")

        if (pin == null) return

        // The comparison is local against the stored pin, so "0042" typed as "42" does not match.
        if (pin == findViewById<EditText>(R.id.editTextPIN).text.toString()) {
            val currentUser = ParseUser.getCurrentUser()
            currentUser.put("mobileVerified", true)

            showFullScreenLoadingView(true)

            // On failure the loading view is hidden and the error shown, and the user can try
            // continue again.
            currentUser.saveInBackground { e ->
                if (e != null) {
                    showFullScreenLoadingView(false)
                    AlertDialog.Builder(this@PinVerificationActivity)
                        .setTitle(R.string.error)
                        .setMessage(e.localizedMessage)
                        .setPositiveButton(R.string.ok, { dialogInterface, i -> })
                        .create().show()
                    return@saveInBackground
                }
                // The result is set before signing in or finishing, so a caller started for result
                // sees RESULT_OK.
                setResult(Activity.RESULT_OK)
                if (isForSignIn) {
                    UserSessionManager.userDidSignIn(this)
                } else {
                    finish()
                }
            }
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.oops)
                .setMessage(R.string.pin_verification_incorrect_dialog_message)
                .setPositiveButton(R.string.ok, { dialogInterface, i -> })
                .create().show()
        }
    }

    fun resendClick(v: View) {
        trackActionTapped("resend")

        requestPIN()
    }

    private fun requestPIN() {
        if (mobileNumber.isNullOrEmpty()) return

        // Development builds use a fixed PIN and send nothing.
        if (BuildConfig.DEV_ENVIRONMENT) {
            pin = "1234"
            return
        }
        // The new PIN is stored before the cloud call, so it stays the expected code even if
        // sending reports an error.
        val pin = generatePIN()
        this.pin = pin

        RennolixCloud.pinVerification(mobileNumber!!, pin) { error, obj ->
            if (error != null) {
                AlertDialog.Builder(this@PinVerificationActivity)
                    .setTitle(R.string.error)
                    .setMessage(error.localizedMessage)
                    .setPositiveButton(R.string.ok, { dialogInterface, i -> })
                    .create().show()
            }
        }
    }

    private fun generatePIN(): String {
        // nextInt(10000) gives 0 to 9999, and %04d zero-pads it, so 42 becomes "0042" and the
        // result is always four digits.
        return String.format("%04d", SecureRandom().nextInt(10000))
    }

    companion object {
        const val tag = "PinVerificationActivity"
        const val EXTRA_MOBILE_NUMBER = "mobileNumber"
        const val EXTRA_IS_FOR_SIGN_IN = "isForSignIn"

        /**
         * isForSignIn defaults to true, matching the field's default when the extra is absent.
         */
        fun newIntent(context: Context, mobileNumber: String, isForSignIn : Boolean = true): Intent {
            val intent = Intent(context, PinVerificationActivity::class.java)
            intent.putExtra(EXTRA_MOBILE_NUMBER, mobileNumber)
            intent.putExtra(EXTRA_IS_FOR_SIGN_IN, isForSignIn)
            return intent
        }
    }
}
