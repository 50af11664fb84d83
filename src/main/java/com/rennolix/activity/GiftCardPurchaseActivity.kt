/*
 * Runs a screen for buying a gift card: the user picks a preset or custom amount, enters recipient
 * and sender details, and submits through the default card or Android Pay. Every change to the
 * text fields or the amount re-runs the required-fields check, which shows or hides the submit
 * button. Submitting goes through performPurchase; with Android Pay and no token it first opens
 * AndroidPayActivity, and the token from onActivityResult re-enters performPurchase.
 * performPurchaseWith then sends the GiftCard request, shows a loading view, and reports the
 * outcome in a dialog.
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
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.parse.GetCallback
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.AndroidPay
import com.rennolix.model.request.GiftCard
import com.rennolix.service.rennolixFetchInBackground
import com.rennolix.util.AppBarLayoutShowTitleWhenCollapsedOffsetListener
import com.rennolix.util.defaultPaymentSource
import com.rennolix.util.fullName
import com.rennolix.util.setTitleAndMessageFromErrorCopy
import com.rennolix.util.toPriceString
import com.rennolix.view.CircleImageAlertView
import com.ixlelix.emailvalidator.EmailValidator
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_gift_card_purchase.*

class GiftCardPurchaseActivity : BaseActivity () {

    // Also used in trackScreenView to build the "Send a Gift Card Viewed" event name.
    override var screenName = "Send a Gift Card"

    // Null means the custom amount text could not be parsed as a number.
    private var amount: Double? = 25.0
        set(value) {
            field = value
            // Re-checks the button on every assignment, so preset taps and custom typing both
            // update the button without extra calls.
            showFABIfHaveAllRequiredFields()
        }

    // Builds a new list on each read; selectAmountFromButton walks it to restyle every amount
    // button.
    private val allAmountButtons: List<Button> get() { return arrayListOf(buttonAmount10, buttonAmount25,
        buttonAmount50, buttonAmount100, buttonAmountOther) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_card_purchase)
        setSupportActionBar(toolbar)
        showUpAffordanceIfAvailable()
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        appBar.addOnOffsetChangedListener(AppBarLayoutShowTitleWhenCollapsedOffsetListener(collapsingToolbar, resources.getString(R.string.label_gift_card)))

        // Must be set before performPurchaseWith runs, because the purchase subscription is bound
        // to this scope.
        this.scope = AndroidLifecycleScopeProvider.from(this)

        // Styles the preset buttons and sets amount to 25.0 through the setter.
        selectAmountFromButton(buttonAmount25)

        editTextSenderName.setText(ParseUser.getCurrentUser().fullName)

        // These three fields feed doesHaveAllRequiredFields, so each edit re-evaluates the button.
        for (editText in arrayListOf(editTextRecipientEmail, editTextRecipientName, editTextSenderName)) {
            editText.addTextChangedListener(
                object: TextWatcher {
                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                    override fun afterTextChanged(p0: Editable?) { showFABIfHaveAllRequiredFields() }
                }
            )
        }

        editTextCustomAmount.addTextChangedListener(
            object: TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
                override fun afterTextChanged(p0: Editable?) {
                    if (p0 == null) amount = null else try { amount = p0.toString().toDouble() } catch (e: Exception) { amount = null }
                }
            }
        )
    }

    // Re-runs the check and the payment row on resume, because the default payment source may have
    // changed in PaymentListActivity.
    override fun onResume() {
        super.onResume()
        showFABIfHaveAllRequiredFields()
        populatePaymentViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled result or any other request code is ignored.
        if (requestCode == REQUEST_CODE_ANDROID_PAY && resultCode == Activity.RESULT_OK) {
            val paymentSourceId = data?.getStringExtra(AndroidPayActivity.EXTRA_RESULT_PAYMENT_SOURCE_ID)
            // The non-empty id is passed as the token, which makes performPurchase skip launching
            // Android Pay again.
            if (paymentSourceId != null && paymentSourceId.isNotEmpty()) {
                this.performPurchase(paymentSourceId)
            }
        }
    }

    override fun trackScreenView() {
        super.trackScreenView()
        AnalyticsTracker.getInstance().trackEvent(this, "$screenName Viewed")
    }

    //region Actions

    fun amountClick(view: View) {
        // Only a Button gets its selection styling and amount updated; the local below only feeds
        // analytics.
        if (view is Button) { this.selectAmountFromButton(view) }

        // Any? so the custom choice can be tracked as the string "other" instead of a number; this
        // local hides the property.
        var amount: Any? = null
        if (view == buttonAmount10) { amount = 10.0 }
        else if (view == buttonAmount25) { amount = 25.0 }
        else if (view == buttonAmount50) { amount = 50.0 }
        else if (view == buttonAmount100) { amount = 100.0 }
        else if (view == buttonAmountOther) { amount = "other" }

        if (amount != null) trackActionTapped("amount", hashMapOf("amount" to amount))
    }

    fun paymentSourceClick(view: View) {
        // The false argument is passed through unchanged; the chosen source is shown again when
        // onResume runs.
        startActivity(PaymentListActivity.newIntent(this, false))
    }

    fun fabClick(view: View) {
        // Logs "none" when the custom amount is unparsable; performPurchase then returns early.
        trackActionTapped("submit", hashMapOf("amount" to (amount ?: "none")))
        performPurchase()
    }

    //endregion

    private fun selectAmountFromButton(button: Button) {
        for (amountButton in allAmountButtons) {
            // The chosen button gets white text on a sale-green tint, and all others get
            // primary-colored text on white.
            amountButton.setTextColor(ContextCompat.getColor(this, if (amountButton == button) R.color.rennolix_white else R.color.colorPrimary))
            ViewCompat.setBackgroundTintList(amountButton, ContextCompat.getColorStateList(this, if (amountButton == button) R.color.rennolix_saleGreen else R.color.rennolix_white))
        }
        // The custom amount field is only visible while "Other" is chosen.
        customAmountContainer.visibility = if (button == buttonAmountOther) View.VISIBLE else View.GONE

        when (button) {
            buttonAmount10 -> { amount = 10.0 }
            buttonAmount25 -> { amount = 25.0 }
            buttonAmount50 -> { amount = 50.0 }
            buttonAmount100 -> { amount = 100.0 }
            buttonAmountOther -> {
                // Picking "Other" reads the field's existing text, so a value typed earlier is
                // reused, and an empty field gives null.
                editTextCustomAmount.requestFocus()
                try { amount = editTextCustomAmount.text.toString().toDouble() } catch (e: Exception) { amount = null }
            }
        }
    }

    private fun resetInfo() {
        // Clearing editTextCustomAmount fires its watcher, which sets amount to null, so amount
        // must be restored after this loop.
        for (editText in arrayListOf(editTextRecipientEmail, editTextRecipientName, editTextSenderName, editTextCustomAmount, editTextMessage)) {
            editText.setText(null)
        }

        amount = 25.0
        selectAmountFromButton(buttonAmount25)
    }

    private fun populatePaymentViews(fetchParseUserFirst: Boolean = true) {
        // Android Pay takes precedence over any stored card and skips the background fetch.
        if (AndroidPay.selected) {
            imageViewPaymentSource.setImageResource(R.drawable.android_pay_logo_rgb_fc_light)
            textViewPaymentSource.setText(R.string.android_pay)
            return
        }

        imageViewPaymentSource.setImageResource(R.drawable.ic_credit_card_black_24dp)
        val defaultPaymentSource = ParseUser.getCurrentUser().defaultPaymentSource
        if (defaultPaymentSource != null) {
            // Shows the cached card's last four digits first, before the refreshed user data
            // arrives.
            textViewPaymentSource.text = "****${defaultPaymentSource["last_four"] as? String}"
        } else {
            textViewPaymentSource.setText(R.string.gift_card_select_payment_source)
        }

        // Fetches the user once and redraws with false, so the redraw does not fetch again; the
        // callback ignores both the user and the error.
        if (fetchParseUserFirst) {
            ParseUser.getCurrentUser().rennolixFetchInBackground(GetCallback<ParseUser> { user, e ->
                this.populatePaymentViews(false)
            })
        }
    }

    private fun doesHaveAllRequiredFields(): Boolean {
        val recipientEmail = editTextRecipientEmail.text.toString()
        val recipientName = editTextRecipientName.text.toString()
        val senderName = editTextSenderName.text.toString()
        // Read into a local so the null check below can smart-cast it for the comparison.
        val amount = amount

        val hasPaymentMethod = AndroidPay.selected || ParseUser.getCurrentUser().defaultPaymentSource != null
        // The validator's result is treated as null when the address syntax is valid.
        val isValidEmail = EmailValidator.validateSyntax(recipientEmail) == null
        // Zero and negative custom amounts, such as 0 or -5, fail here.
        val isValidAmount = amount != null && amount > 0
        val isValidRecipientName = !recipientName.isNullOrEmpty()
        val isValidSenderName = !senderName.isNullOrEmpty()

        return hasPaymentMethod && isValidEmail && isValidAmount && isValidRecipientName && isValidSenderName
    }

    private fun showFABIfHaveAllRequiredFields(animated: Boolean = true) {
        if (doesHaveAllRequiredFields()) {
            // Non-animated calls set visibility directly and leave scale as it is.
            if (!animated) { fab.visibility = View.VISIBLE; return }
            // Already visible: cancelling stops a running hide, whose end action would set GONE,
            // and scales back to full size.
            if (fab.visibility == View.VISIBLE) { fab.animate().cancel(); fab.animate().scaleX(1f).scaleY(1f); return }

            // Starting from scale 0 makes the button grow in from nothing.
            fab.scaleX = 0f
            fab.scaleY = 0f
            fab.visibility = View.VISIBLE
            fab.animate().scaleX(1f).scaleY(1f)
        } else {
            if (!animated) { fab.visibility = View.GONE; return }
            // An already hidden button is not animated again.
            if (fab.visibility == View.GONE) return

            // Scale is reset to 1 after hiding, so a later non-animated show displays it at full
            // size.
            fab.animate().scaleX(0f).scaleY(0f).withEndAction {
                fab.visibility = View.GONE
                fab.scaleX = 1f
                fab.scaleY = 1f
            }
        }
    }

    private fun performPurchase(androidPayToken: String? = null) {
        // Repeats the check, because this is also called from onActivityResult after returning
        // from another screen.
        if (!doesHaveAllRequiredFields()) return

        val recipientEmail = editTextRecipientEmail.text.toString()
        val recipientName = editTextRecipientName.text.toString()
        val senderName = editTextSenderName.text.toString()
        // An empty message is sent as null.
        val message = editTextMessage.text.toString().let { if (it.isEmpty()) null else it }
        // Cannot be null here, because the check above requires a positive amount.
        val amount = amount!!

        // First pass with Android Pay: launch checkout and stop; the purchase resumes in
        // onActivityResult with the token.
        if (AndroidPay.selected && androidPayToken.isNullOrEmpty()) {
            try {
                val cart = AndroidPay.loadStripeCartForGiftCard(this, amount)
                val intent = Intent(this, AndroidPayActivity::class.java).putExtra("extra_cart", cart)
                startActivityForResult(intent, REQUEST_CODE_ANDROID_PAY)
                return
            } catch (e: Exception) {
                // A failure building the cart only prints the stack trace; no purchase is made and
                // the user sees no message.
                e.printStackTrace()
                return
            }
        }
        // For card payments the token is null here; with Android Pay it is the payment source id
        // returned by AndroidPayActivity.
        this.performPurchaseWith(amount, recipientEmail, recipientName, senderName, message, androidPayToken)
    }

    private fun performPurchaseWith(amount: Double, recipientEmail: String, recipientName: String, senderName: String, message: String?, stripeToken: String?) {
        val giftCard = GiftCard(amount, recipientEmail, recipientName, senderName, message, stripeToken)

        this.showFullScreenLoadingView(true)

        // AutoDispose disposes the subscription when the scope's lifecycle ends, so callbacks do
        // not run on a destroyed activity.
        giftCard.purchase()
            .`as`(AutoDispose.autoDisposable(this.scope))
            .subscribe(
                Consumer {
                    this.dismissFullScreenLoadingView(true)
                    val errorCopy = it.errorCopy
                    // A response can carry errorCopy, which still counts as a failure; the two
                    // default strings fill in missing title or message.
                    if (errorCopy != null) {
                        AlertDialog.Builder(this)
                            .setTitleAndMessageFromErrorCopy(errorCopy, getString(R.string.gift_card_purchase_error_dialog_default_title), getString(R.string.gift_card_purchase_error_dialog_default_message))
                            .setPositiveButton(R.string.ok, { _, _ -> })
                            .create().show()
                    } else {
                        AnalyticsTracker.getInstance().trackEvent(this, "Gift Card Purchased", hashMapOf("amount" to amount))

                        // The format string gets, in order, the amount as a price string, the
                        // recipient name and the recipient email.
                        val message = getString(R.string.gift_card_purchase_success_dialog_message_format).format(amount.toPriceString(), recipientName, recipientEmail)
                        val dialogView = CircleImageAlertView(this).apply {
                            imageResourceID = R.drawable.gift_card_cropped
                            title = getString(R.string.gift_card_purchase_success_dialog_title)
                            this.message = message
                        }
                        AlertDialog.Builder(this)
                            .setView(dialogView)
                            .setNeutralButton(R.string.dismiss, { _, _ ->
                                trackActionTapped(getString(R.string.dismiss), hashMapOf("alert" to "Send a Gift Card Success"))
                                // Dismiss closes the screen, while "send another" below keeps it
                                // open and clears the form.
                                finish()
                            })
                            .setPositiveButton(R.string.gift_card_purchase_success_dialog_button_send_another, { _, _ ->
                                trackActionTapped(getString(R.string.gift_card_purchase_success_dialog_button_send_another), hashMapOf("alert" to "Send a Gift Card Success"))
                                this.resetInfo()
                            })
                            .create().show()
                        // Records the custom success alert as its own screen view and event, apart
                        // from the purchase event above.
                        AnalyticsTracker.getInstance().trackScreenView(this, "Rennolix Custom Alert", hashMapOf("alert" to "Send a Gift Card Success"))
                        AnalyticsTracker.getInstance().trackEvent(this, "Rennolix Custom Alert Viewed")
                    }
                },
                Consumer<Throwable>({
                    // Network or other thrown errors always show the default title and message,
                    // never any error copy.
                    this.dismissFullScreenLoadingView(true)
                    AlertDialog.Builder(this)
                        .setTitle(R.string.gift_card_purchase_error_dialog_default_title)
                        .setMessage(R.string.gift_card_purchase_error_dialog_default_message)
                        .setPositiveButton(R.string.ok, { _, _ -> })
                        .create().show()
                })
            )
    }

    companion object {
        fun newIntent(context: Context): Intent { return Intent(context, GiftCardPurchaseActivity::class.java) }

        // Simple class name cut to at most 20 characters, followed by "..."
        val tag = GiftCardPurchaseActivity::class.java.simpleName.let { "${it.substring(0, Math.min(it.length, 20))}..." }

        /**
         * Matched in onActivityResult to recognise the Android Pay result.
         */
        val REQUEST_CODE_ANDROID_PAY = 103
    }
}
