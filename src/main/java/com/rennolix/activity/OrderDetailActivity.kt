/*
 * Shows one past order. It looks the order up by the ID in the launching intent, titles the screen
 * with the order date, and lists the order through OrderDetailRecyclerViewAdapter in a vertical
 * RecyclerView. It then subscribes to the order's orderHistoryDetails, bound to the lifecycle
 * scope, and shows an alert only when that fails with a ParseException. The adapter is created
 * here and destroyed in onDestroy.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.parse.ParseException
import com.rennolix.R
import com.rennolix.model.Order
import com.rennolix.util.setTitleAndMessageFromParseException
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Locale

class OrderDetailActivity: BaseActivity() {
    override var screenName = "Order Details"
    /**
     * Nullable because onCreate can finish and return before the adapter is created.
     */
    var adapter: OrderDetailRecyclerViewAdapter? = null
    /**
     * Assigned only when the lookup succeeds; everything after the early return relies on it being
     * set.
     */
    lateinit var order: Order

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        // Set before the subscription at the end of onCreate, which passes it to autoDisposable.
        scope = AndroidLifecycleScopeProvider.from(this)

        try {
            // A missing extra or an order not found in realm both throw through !!. The activity
            // then finishes and returns without building its views.
            val orderID = intent.getStringExtra(EXTRA_KEY_ORDER_ID)!!
            order = Order.getOrderWithID(orderID, realm)!!
        } catch (ex: Exception) {
            finish()
            return
        }

        order.timeOrdered?.let { timeOrdered ->
            val fmt = SimpleDateFormat("MMMM d, yyyy", Locale.US)
            title = fmt.format(timeOrdered)
        }

        showUpAffordanceIfAvailable()

        adapter = OrderDetailRecyclerViewAdapter(order, this)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The success value is ignored, and errors other than ParseException are dropped without
        // any message.
        order.orderHistoryDetails.`as`(autoDisposable(scope))
                .subscribe(Consumer<String>{
                    // All is well~
                }, Consumer<Throwable> {
                    if (it is ParseException) {
                        val builder = AlertDialog.Builder(this)
                        // Passes the generic oops title and the order-detail error message along
                        // with the exception.
                        builder.setTitleAndMessageFromParseException(it, getString(R.string.oops), getString(R.string.order_detail_error_alert_message))
                        // The empty listener means OK only dismisses the dialog.
                        builder.setPositiveButton(getString(R.string.ok), { _, _ ->

                        })
                        builder.show()
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers the early-return case, where the adapter was never created.
        adapter?.destroy()
    }

    companion object {
        const val tag = "OrderDetailActivity"
        const val EXTRA_KEY_ORDER_ID = "orderID"

        /**
         * Builds the intent that onCreate reads; orderID is the value later passed to
         * getOrderWithID.
         */
        fun newIntent(context: Context, orderID: String): Intent {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra(EXTRA_KEY_ORDER_ID, orderID)
            return intent
        }
    }
}
