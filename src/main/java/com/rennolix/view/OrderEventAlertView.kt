/*
 * Builds the alert shown for an order whose delivery failed, fills its title and message from the
 * stored order, and marks the order's failure info as shown. Construction reads the order from the
 * default Realm and writes the shown flag, plus the exhausted flag for hard cancellations, in one
 * transaction. It then closes the Realm, keeping only the hard-cancel flag and delivery address.
 * The companion's show wraps the view in an AlertDialog and installs an internal listener that
 * dismisses the dialog before forwarding to the caller's listener. Pressing the confirm button
 * runs that listener chain and then opens an SMS to the selected city's support number.
 */
package com.rennolix.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.button.MaterialButton
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.model.Order
import com.rennolix.model.SessionInfo
import com.rennolix.util.RennolixUtil
import com.rennolix.util.getFirstName

import io.realm.Realm

class OrderEventAlertView(context: Context, val orderID: String, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    /**
     * Set only by show. When present it is called instead of onConfirmClickListener and forwards
     * to it itself, so the public listener runs once per click.
     */
    private var _onConfirmClickListener: OnConfirmClickListener? = null
    var onConfirmClickListener: OnConfirmClickListener? = null
    private var isHardCancelled = false
    private var deliveryAddressString: String?  = null

    var title: String
        get() = findViewById<TextView>(R.id.textViewTitle).text.toString()
        set(value) {
            val titleTextView = findViewById<TextView>(R.id.textViewTitle)

            // An empty value hides the view without changing its text, so the getter still returns
            // the previous text afterwards.
            if (value.isEmpty()) {
                titleTextView.visibility = View.GONE
            } else {
                titleTextView.visibility = View.VISIBLE
                titleTextView.text = value
            }
        }

    var message: String
        get() = findViewById<TextView>(R.id.textViewMessage).text.toString()
        set(value) {
            val messageTextView = findViewById<TextView>(R.id.textViewMessage)

            if (value.isEmpty()) {
                messageTextView.visibility = View.GONE
            } else {
                messageTextView.visibility = View.VISIBLE
                messageTextView.text = value
            }
        }

    interface OnConfirmClickListener {
        fun onConfirmClick(orderID: String, alertView: OrderEventAlertView)
    }

    init {
        inflate(context, R.layout.order_event_alert, this)

        val realm = Realm.getDefaultInstance()
        // The order must exist in the default Realm; a missing ID makes the !! throw during
        // construction.
        val order = Order.getOrderWithID(orderID, realm)!!
        isHardCancelled = order.isHardCancelled
        // Failure texts stored on the order take priority; otherwise the default wording depends
        // on whether the order was hard-cancelled.
        title = order.failureInfo?.title ?: if (!isHardCancelled) "This order couldn't be delivered." else "Looks like we missed you."
        message = order.failureInfo?.failureDescription ?: if (!isHardCancelled)
            "It looks like the driver was unable to complete your delivery. If this was a mistake, please reach out to our support team to schedule another delivery attempt." else
            """We attempted to deliver your order but our driver was not able to reach you to complete the delivery.

We will refund your original form of payment, however there is a $7.99 service charge for failed order attempts. If you think this is a mistake, please reach out to our support team for help."""

        // Copied out because the Realm is closed at the end of init, and confirmClick still needs
        // the address for the SMS body.
        deliveryAddressString = order.deliveryAddress


        findViewById<MaterialButton>(R.id.buttonConfirm).setOnClickListener { confirmClick() }

        // These flags are written as soon as the view is built, before any dialog is shown.
        realm.executeTransaction {
            order.failureInfo?.hasBeenShown = true

            if (order.isHardCancelled) {
                order.failureInfo?.hasBeenExhausted = true
            }
        }
        realm.close()
    }


    private fun confirmClick() {
        // The dialog's internal listener takes precedence and forwards to the public one itself
        (_onConfirmClickListener ?: onConfirmClickListener)?.onConfirmClick(orderID, this)

        val phoneNumber = SessionInfo.instance.selectedCity?.phoneNumberCustomerSupport

        // With no selected city or an empty support number no SMS is started, though the listeners
        // have already run.
        if (!phoneNumber.isNullOrEmpty()) {
            val prefillMessage = String.format(context.getString(R.string.order_tracking_sms_body_format), ParseUser.getCurrentUser().getFirstName(), deliveryAddressString ?: "")
            RennolixUtil.sendSMS(context, phoneNumber, prefillMessage)
        }
    }

    companion object {
        const val tag = "OrderEventAlertView"

        /**
         * The CLOSE button has an empty handler and relies on the dialog's default dismissal; the
         * view is returned so callers can adjust its title or message after showing.
         */
        fun show(orderID: String, context: Context, onConfirmClickListener: OnConfirmClickListener? = null): OrderEventAlertView {
            val v = OrderEventAlertView(context, orderID)

            val dialog = AlertDialog
                    .Builder(context)
                    .setView(v)
                    .setPositiveButton("CLOSE") { _, _ ->  }
                    .create()

            v.onConfirmClickListener = onConfirmClickListener
            v._onConfirmClickListener = object : OnConfirmClickListener {
                override fun onConfirmClick(orderID: String, alertView: OrderEventAlertView) {
                    dialog.dismiss()

                    if (alertView.onConfirmClickListener != null) {
                        alertView.onConfirmClickListener!!.onConfirmClick(orderID, alertView)
                    }
                }
            }

            dialog.show()

            return v
        }
    }

}
