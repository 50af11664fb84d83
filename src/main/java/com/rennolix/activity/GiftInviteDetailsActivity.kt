package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.rennolix.R
import com.rennolix.model.GiftInvite
import com.rennolix.model.Product
import com.rennolix.util.setTitleAndMessageFromException
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_gift_invite_details.*

/**
 * The recipient's details and a message for a gift invite of the chosen product. Sending checks
 * the phone number's eligibility, makes the invite link, saves the invite and opens the SMS app
 * with the link.
 */
class GiftInviteDetailsActivity : BaseActivity() {

    override var screenName: String = "Send a Round Details"

    private val productID: String get() = intent.getStringExtra(EXTRA_PRODUCT_ID)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_invite_details)
        showUpAffordanceIfAvailable()

        editTextFirstName.setText(intent.getStringExtra(EXTRA_FIRST_NAME))
        editTextLastName.setText(intent.getStringExtra(EXTRA_LAST_NAME))
        editTextPhone.setText(intent.getStringExtra(EXTRA_PHONE))
        editTextEmail.setText(intent.getStringExtra(EXTRA_EMAIL))
    }

    fun sendClick(v: View) {
        trackActionTapped("send")
        val phone = editTextPhone.text.toString().trim().takeIf { it.isNotEmpty() }
        val email = editTextEmail.text.toString().trim().takeIf { it.isNotEmpty() }
        // The link and the SMS greet the recipient by first name, and the invite needs a way to
        // reach them.
        if (editTextFirstName.text.isNullOrBlank()) {
            editTextFirstName.error = getString(R.string.gift_invite_details_required)
            return
        }
        if (phone == null && email == null) {
            editTextPhone.error = getString(R.string.gift_invite_details_required)
            return
        }
        showFullScreenLoadingView()
        if (phone == null) {
            send(phone, email)
            return
        }
        GiftInvite.checkEligibility(phone).`as`(AutoDispose.autoDisposable(scope)).subscribe({ response ->
            val reason = response.ineligibilityReason
            if (reason == null) {
                send(phone, email)
            } else {
                dismissFullScreenLoadingView()
                AlertDialog.Builder(this)
                    .setTitle(R.string.gift_invite_eligibility_ineligible_dialog_title)
                    .setMessage(reason)
                    .setPositiveButton(R.string.gift_invite_eligibility_ineligible_dialog_button, null)
                    .show()
            }
        }, { showError(it) })
    }

    private fun send(phone: String?, email: String?) {
        val firstName = editTextFirstName.text.toString().trim()
        val lastName = editTextLastName.text.toString().trim().takeIf { it.isNotEmpty() }
        val message = editTextMessage.text.toString().trim().takeIf { it.isNotEmpty() }
        val product = Product.getProductById(productID, realm)
        GiftInvite.generateLink(this, product, firstName, lastName, phone, message, email) { link, linkID ->
            if (link == null) {
                showError(null)
                return@generateLink
            }
            GiftInvite.saveGiftInvite(scope, productID, link, phone, email, firstName, lastName, message, linkID, null)
                .`as`(AutoDispose.autoDisposable(scope))
                .subscribe({ response ->
                    dismissFullScreenLoadingView()
                    response.successCopy?.let { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
                    response.giftInvite?.let { startActivity(it.intentForReminder(this)) }
                    finish()
                }, { showError(it) })
        }
    }

    private fun showError(e: Throwable?) {
        dismissFullScreenLoadingView()
        AlertDialog.Builder(this)
            .setTitleAndMessageFromException(e as? Exception, getString(R.string.error), e?.message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    companion object {
        private const val EXTRA_PRODUCT_ID = "productID"
        private const val EXTRA_FIRST_NAME = "firstName"
        private const val EXTRA_LAST_NAME = "lastName"
        private const val EXTRA_PHONE = "phone"
        private const val EXTRA_EMAIL = "email"

        fun newIntent(context: Context, productID: String, firstName: String?, lastName: String?,
                      phone: String? = null, email: String? = null): Intent =
            Intent(context, GiftInviteDetailsActivity::class.java)
                .putExtra(EXTRA_PRODUCT_ID, productID)
                .putExtra(EXTRA_FIRST_NAME, firstName)
                .putExtra(EXTRA_LAST_NAME, lastName)
                .putExtra(EXTRA_PHONE, phone)
                .putExtra(EXTRA_EMAIL, email)
    }
}
