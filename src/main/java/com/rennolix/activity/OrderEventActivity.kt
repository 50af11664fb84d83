/*
 * Shows why a delivery did not complete for one order. newIntent puts the order ID into the
 * intent, and onCreate reads it back and looks the order up in realm. It fills the title and
 * message from the order's failureInfo, and falls back to fixed missed-delivery text when the
 * order or its failureInfo is null.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.rennolix.R
import com.rennolix.model.Order

class OrderEventActivity : BaseActivity() {

    private lateinit var orderID: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_event)

        // The !! throws if the activity is started without this extra, so the activity has to be
        // launched through newIntent.
        orderID = intent.getStringExtra(EXTRA_KEY_ORDER_ID)!!
        val order = Order.getOrderWithID(orderID, realm)

        order?.failureInfo?.let {
            findViewById<TextView>(R.id.textViewTitle).text = it.title
            findViewById<TextView>(R.id.textViewMessage).text = it.failureDescription
        } ?: {
            findViewById<TextView>(R.id.textViewTitle).text = "Looks like we missed you."
            findViewById<TextView>(R.id.textViewMessage).text = "It looks like the driver was unable to complete your delivery. If this was a mistake, please reach out to our support team to schedule another delivery attempt."
        }()
    }

    companion object {
        const val tag = "OrderEventActivity"
        private const val EXTRA_KEY_ORDER_ID = "keyOrderID"

        fun newIntent(context: Context, orderID: String): Intent {
            val intent = Intent(context, OrderEventActivity::class.java)
            intent.putExtra(EXTRA_KEY_ORDER_ID, orderID)
            return intent
        }
    }
}
