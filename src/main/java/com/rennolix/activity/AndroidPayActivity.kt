/*
 * Shows the cart total and hosts a Stripe-wrapped Android Pay buy button, then returns a Stripe
 * payment source ID to the calling activity. When the base class reports Android Pay as
 * unavailable, the Android Pay app is opened and this screen closes. A retrieved masked wallet
 * adds the confirmation fragment and requests the full wallet while a progress bar shows. The
 * returned payment source sets the result and finishes, and errors hide the progress bar.
 */
package com.rennolix.activity

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.wallet.FullWallet
import com.google.android.gms.wallet.MaskedWallet
import com.google.android.gms.wallet.fragment.SupportWalletFragment
import com.rennolix.R
import com.rennolix.model.AndroidPay
import com.stripe.android.model.StripePaymentSource
import com.stripe.wrap.pay.AndroidPayConfiguration
import com.stripe.wrap.pay.activity.StripeAndroidPayActivity

class AndroidPayActivity : StripeAndroidPayActivity() {

    companion object {
        val tag = "AndroidPayActivity"
        /**
         * Key under which the caller reads the payment source ID from the result intent.
         */
        val EXTRA_RESULT_PAYMENT_SOURCE_ID = "paymentSourceID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_android_pay)
        val totalView = findViewById<TextView>(R.id.textViewTotal)
        val cart = cart
        totalView.text = "$" + cart?.getTotalPrice()
    }
    override fun getWalletEnvironment(): Int {
        return AndroidPay.WALLET_ENVIRONMENT
    }
    override fun onAndroidPayAvailable() {
        Log.d(tag, "onAndroidPayAvailable")
    }

    override fun onAndroidPayNotAvailable() {

        Log.d(tag, "onAndroidPayNotAvailable")
        // start the Android Pay app
        AndroidPay.startAndroidPayApp(this)
        // Closes this screen right after handing off, so the caller gets no result extra.
        finish()
    }

    override fun addBuyButtonWalletFragment(walletFragment: SupportWalletFragment) {
        // The fragment is placed in the button container of the layout set in onCreate, so it
        // depends on that layout.
        supportFragmentManager.beginTransaction()
                .add(R.id.android_pay_button_container, walletFragment)
                .commit()
    }

    override fun onMaskedWalletRetrieved(maskedWallet: MaskedWallet?) {
        super.onMaskedWalletRetrieved(maskedWallet)
        maskedWallet?.let {
            createAndAddConfirmationWalletFragment(maskedWallet)
            val googleTransactionId = maskedWallet!!.googleTransactionId
            // Requires the cart to be set here, since a null cart throws before the full wallet is
            // requested.
            val cart = cart!!
            val fullWalletRequest = AndroidPayConfiguration.
                    generateFullWalletRequest(googleTransactionId, cart)
            // Stays visible until handleError hides it or the activity finishes.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            loadFullWallet(fullWalletRequest)
        }
    }

    override fun onStripePaymentSourceReturned(wallet: FullWallet?, paymentSource: StripePaymentSource?) {
        super.onStripePaymentSourceReturned(wallet, paymentSource)
        val sourceID = paymentSource?.id
        // The activity's own launch intent is reused, so the extra added below lands on the same
        // object passed to setResult.
        val result = intent
        if (sourceID != null) {
            // Return payment source ID back to the calling activity
            intent.putExtra (EXTRA_RESULT_PAYMENT_SOURCE_ID, sourceID)
            setResult (Activity.RESULT_OK, result)
        } else {
            setResult (Activity.RESULT_CANCELED, result)
        }
        finish()
    }

    override fun handleError(errorCode: Int) {
        super.handleError(errorCode)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        // Only these codes show a dialog; any other code just hides the progress bar.
        when (errorCode) {
            402,
            404,
            405,
            409,
            411,
            412,
            413 -> {

                // Show alert dialog with error message
                val alertDialog = AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.android_pay_error_message)
                        .setPositiveButton(R.string.ok) { dialog, which -> }
                        .create()
                alertDialog.show()
            }
        }
    }
}
