/*
 * Signs a user in with email and password through Parse. Input is validated locally first, and
 * each check stops at its own dialog. After a successful login the profile check decides the next
 * step: finish sign-in, go to profile registration, or go to PIN verification. Every failure goes
 * through showLoginError, which dismisses the loading view, tracks the failed login and may show
 * an alert.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.parse.ParseException
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.UserSessionManager
import com.rennolix.util.MissingRequiredUserPropertyException
import com.rennolix.util.MobileNumberNotVerifiedException
import com.rennolix.util.getMobileNumber
import com.rennolix.util.getStringResID
import com.rennolix.util.isValidPassword
import com.rennolix.util.verifyProfileCompleteness
import com.ixlelix.emailvalidator.EmailValidator
import kotlinx.android.synthetic.main.activity_sign_in_email.*

class SignInEmailActivity : BaseActivity() {
    // Adds a custom event named from screenName on top of the base screen tracking.
    override fun trackScreenView() {
        super.trackScreenView()
        AnalyticsTracker.getInstance().trackEvent(this, "$screenName Viewed")
    }

    companion object {
        const val tag = "SignInEmailActivity"
        fun newIntent(context: Context): Intent {
            return Intent(context, SignInEmailActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in_email)
        // Assigned after super.onCreate, so anything the base class does during its own onCreate
        // still sees the earlier screenName.
        screenName = "Email Login"

        supportActionBar?.setTitle(R.string.label_sign_in)
    }

    // Passes the email text as typed, even if it is empty or invalid.
    fun forgotPasswordClick(v: View) {
        val email = editTextEmail.text.toString()
        startActivity(ResetPasswordActivity.newIntent(this, email))
    }

    fun continueClick(v: View) {
        val email = editTextEmail.text.toString()
        val password = editTextPassword.text.toString()

        trackActionTapped("continue")

        // A null result means the syntax passed. Otherwise the error maps to a string resource for
        // the dialog.
        var emailValidationError = EmailValidator.validateSyntax(email)
        if (emailValidationError != null) {
            val emailErrorMessage = emailValidationError.getStringResID()
            AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(emailErrorMessage)
                    .setIcon(R.drawable.ic_mail_outline_black_24dp)
                    .setPositiveButton(R.string.ok) { _, _ -> editTextEmail.requestFocus() }
                    .create()
                    .show()
            return
        }

        val isValidPassword = password.isValidPassword()
        if (!isValidPassword) {
            // Every failed password check shows this same too-short message, whatever the reason
            // for failing.
            val passwordValidationError = R.string.password_validation_error_too_short
            AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(passwordValidationError)
                    .setIcon(R.drawable.ic_lock_outline_black_24dp)
                    .setPositiveButton(R.string.ok) { _, _ -> editTextPassword.requestFocus() }
                    .create()
                    .show()
            return
        }

        // Shown before the asynchronous login. Only the error path here dismisses it. Success
        // paths hand off to UserSessionManager or finish this screen.
        showFullScreenLoadingView(true)
        // Set before the login call, so this session is marked as a sign-in and not a
        // registration.
        UserSessionManager.setRegistration(false)
        ParseUser.logInInBackground(email, password) { user, e ->
            if (user != null) {
                AnalyticsTracker.getInstance().trackLogin(this, true, "Email")
                try {
                    // Throws to report an incomplete profile. The catches below are ordered from
                    // specific to generic, so the two known exceptions reach their own branches
                    // before the Exception catch.
                    user.verifyProfileCompleteness()
                    UserSessionManager.userDidSignIn(this)
                } catch (missingRequiredPropertyException: MissingRequiredUserPropertyException) {
                    startActivity(RegistrationProfileActivity.newIntent(this))
                    finish()
                } catch (mismatchedMobileNumberException: MobileNumberNotVerifiedException) {
                    // The not-null assertion expects a number to be present whenever verification
                    // reports it unverified. Otherwise it throws inside the callback.
                    val phoneNumber = user.getMobileNumber()!!
                    startActivity(PinVerificationActivity.newIntent(this, phoneNumber, true))
                    finish()
                } catch (unknownException: Exception) {
                    Log.e(tag, "Error verifying profile completeness")
                    unknownException.printStackTrace()
                    // A null exception makes showLoginError use the default message and record the
                    // code as 0.
                    showLoginError(null)
                }
            } else {
                showLoginError(e)
            }
        }
    }

    private fun showLoginError(e: ParseException?) {
        dismissFullScreenLoadingView(true)

        // The failure label is the exception message if there is one, then its code, then 0. For
        // example, a null exception gives "0".
        AnalyticsTracker.getInstance().trackLogin(this, false, "Email", e?.message ?: (e?.code ?: 0).toString())

        val message = e?.localizedMessage ?: getString(R.string.login_error_message_default)
        // Errors whose message mentions 469 are not shown to the user
        val shouldShowError = e?.message?.contains("469") != true
        // Skips the dialog when the activity is finishing or destroyed, because showing a dialog
        // on an activity with no live window fails.
        if (!shouldShowError || isFinishing || isDestroyed) return

        val alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ -> }
                .create()
        alertDialog.show()
    }
}
