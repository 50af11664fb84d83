/*
 * Lets a user ask Parse to send a password reset email. onCreate fills the email field from an
 * optional intent extra. resetClick checks the address syntax, then asks for confirmation, and
 * only the confirm button calls actuallyResetPassword. That method shows a loading view, sends the
 * request in the background, and in the callback dismisses the loader and shows one of three
 * dialogs: success, unknown address, or the exception's own message.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.parse.ParseException
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.util.getStringResID
import com.ixlelix.emailvalidator.EmailValidator
import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPasswordActivity: BaseActivity() {

    // region Lifecycle

    override var screenName: String = "Reset Password"

    override fun trackScreenView() {
        super.trackScreenView()

        // Adds a named event on top of the base tracking, here "Reset Password Viewed".
        AnalyticsTracker.getInstance().trackEvent(this, screenName + " Viewed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        showUpAffordanceIfAvailable()

        val email = intent.getStringExtra(EXTRA_EMAIL)
        // A missing or empty extra leaves the field as the layout defines it.
        if (!email.isNullOrEmpty()) {
            editTextEmail.setText(email)
        }
    }

    // endregion Lifecycle

    // region Actions

    fun resetClick(v: View) {
        trackActionTapped("reset")

        val email = editTextEmail.text.toString()

        // A null result means the syntax is valid; any other value is an error code that
        // getStringResID maps to a message resource.
        val errorCode = EmailValidator.validateSyntax(email)
        if (errorCode != null) {
            val errorMessage = errorCode.getStringResID()
            AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(errorMessage)
                    .setIcon(R.drawable.ic_mail_outline_black_24dp)
                    .setPositiveButton(R.string.ok) { dialog, which ->
                        editTextEmail.requestFocus()
                    }
                    .create()
                    .show()
            // Returning here means an address that fails the check never reaches the confirmation
            // or Parse.
            return
        }

        // The prefix, a space, the address and a period, so the user sees exactly where the email
        // will go.
        val message = "${getString(R.string.reset_password_confirm_dialog_message_prefix)} $email."
        AlertDialog.Builder(this)
                .setTitle(R.string.reset_password_confirm_dialog_title)
                .setMessage(message)
                .setIcon(R.drawable.ic_mail_outline_black_24dp)
                .setNegativeButton(R.string.cancel) { dialog, which ->
                }
                .setPositiveButton(R.string.ok) { dialog, which ->
                    actuallyResetPassword(email)
                }
                .create()
                .show()
    }

    // Called only from the confirm button, after resetClick has validated the address.
    private fun actuallyResetPassword(email: String) {
        showFullScreenLoadingView(true)
        // The callback gets a null exception on success; the loader is dismissed before any dialog
        // is shown.
        ParseUser.requestPasswordResetInBackground(email) { e ->
            dismissFullScreenLoadingView(true)

            if (e == null) {
                val message = getString(R.string.reset_password_success_dialog_message_prefix) + " " + email + "."
                AlertDialog.Builder(this)
                        .setTitle(R.string.reset_password_success_dialog_title)
                        .setMessage(message)
                        .setIcon(R.drawable.ic_mail_outline_black_24dp)
                        .setPositiveButton(R.string.ok) { dialog, which ->

                        }
                        .create()
                        .show()
            } else if (e.code == ParseException.EMAIL_NOT_FOUND) {
                // An unknown address gets its own dialog. Any other error shows a general error
                // dialog.
                var message = getString(R.string.reset_password_error_no_email_message_format)
                // Puts the entered address into the format string's placeholder.
                message = String.format(message, email)
                AlertDialog.Builder(this)
                        .setTitle(R.string.reset_password_error_no_email_title)
                        .setMessage(message)
                        .setIcon(R.drawable.ic_mail_outline_black_24dp)
                        .setPositiveButton(R.string.ok) { dialog, which ->

                        }
                        .create()
                        .show()
            } else {
                // Any error other than EMAIL_NOT_FOUND shows the exception's localized message as
                // is.
                AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(e.localizedMessage)
                        .setIcon(R.drawable.ic_mail_outline_black_24dp)
                        .setPositiveButton(R.string.ok) { dialog, which ->

                        }
                        .create()
                        .show()
            }
        }
    }

    // endregion Actions

    companion object {

        val tag: String = "ResetPasswordActivity"

        val EXTRA_EMAIL = "email"

        fun newIntent(context: Context, email: String? = null): Intent {
            val intent = Intent(context, ResetPasswordActivity::class.java)
            // A null or empty email adds no extra, which onCreate treats the same as a missing
            // one.
            if (!email.isNullOrEmpty()) {
                intent.putExtra(EXTRA_EMAIL, email)
            }
            return intent
        }

    }

}
