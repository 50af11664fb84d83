/*
 * Lists the user's orders and loads older ones page by page when the user pulls at the bottom of
 * the list. The rows come from the live orders results through an auto-updating adapter. The
 * getOrderHistory calls only report the total order count, so the subscription callbacks never
 * touch the rows themselves. onCreate requests the first page, and onRefresh requests the next
 * page only while fewer orders are held than that total. isSwipingToRefresh keeps at most one
 * request in flight. Tapping a row routes to rating, tracking, a shipping link or order details.
 */
package com.rennolix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.library21.custom.SwipeRefreshLayoutBottom
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rennolix.R
import com.rennolix.model.Order
import com.rennolix.util.DeeplinkHandler
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults
import kotlin.math.floor

class OrderHistoryActivity : BaseActivity(), SwipeRefreshLayoutBottom.OnRefreshListener, OnOrderClickListener {

    /**
     * This is initialized at construction, before onCreate runs, so realm must already be usable
     * at that point. The results are live and grow as matching orders are stored.
     */
    private val orders: RealmResults<Order> = Order.getAllUserFacingOrders(realm)
    /**
     * Holds the total reported by the last history response. It stays 0 until the first response
     * arrives, so onRefresh loads nothing before then.
     */
    private var totalOrderCount: Int = 0
    private lateinit var adapter: OrdersRecyclerViewAdapter

    /**
     * Starts true because onCreate issues the first request at once. While it is true, onRefresh
     * only hides the spinner.
     */
    private var isSwipingToRefresh: Boolean = true

    override var screenName: String = "Order History"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_history)

        showUpAffordanceIfAvailable()

        // Must be set before the subscriptions below, which use it to dispose themselves when the
        // lifecycle ends.
        scope = AndroidLifecycleScopeProvider.from(this)

        this.adapter = OrdersRecyclerViewAdapter(orders)
        adapter.onOrderClickListener = this

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<SwipeRefreshLayoutBottom>(R.id.swipeToRefresh).setOnRefreshListener(this)

        findViewById<SwipeRefreshLayoutBottom>(R.id.swipeToRefresh).isRefreshing = true
        // Both callbacks clear the flag and hide the spinner, so a later pull can try again even
        // after a failure.
        Order.getOrderHistory().`as`(AutoDispose.autoDisposable(scope)).subscribe({ totalOrders ->
                totalOrderCount = totalOrders
                isSwipingToRefresh = false
                findViewById<SwipeRefreshLayoutBottom>(R.id.swipeToRefresh).isRefreshing = false
            }, { e ->
            Log.e(tag, e.localizedMessage)
            isSwipingToRefresh = false
            findViewById<SwipeRefreshLayoutBottom>(R.id.swipeToRefresh).isRefreshing = false
        })
    }

    override fun onRefresh() {
        val numOrders = orders.size

        // Example: with 40 orders loaded and a total of 57, another page is requested. With 57 of
        // 57, or with a request already running, the else branch only stops the spinner.
        if (!isSwipingToRefresh && numOrders < totalOrderCount) {
            isSwipingToRefresh = true
            findViewById<SwipeRefreshLayoutBottom>(R.id.swipeToRefresh).isRefreshing = true

            // Pages hold 20 orders each; request the page after the ones already loaded
            val page = (floor(numOrders * 1.0 / 20).toInt() + 1)

            // With 45 orders held, floor(45 / 20) = 2, so page 3 is requested. With exactly 40
            // held, page 3 is requested as well.
            Order.getOrderHistory(page, 20).`as`(AutoDispose.autoDisposable(scope)).subscribe({ totalOrders ->
                        totalOrderCount = totalOrders
                        isSwipingToRefresh = false
                        findViewById<SwipeRefreshLayoutBottom>(R.id.swipeToRefresh).isRefreshing = false
                        // Scrolls by 50 dp converted to pixels (100 px at density 2.0) so the
                        // freshly loaded rows come into view.
                        findViewById<RecyclerView>(R.id.recyclerView).smoothScrollBy(0, (50 * resources.displayMetrics.density).toInt())
                    }, { e ->
                Log.e(tag, "Failed to load order history page $page", e)
                isSwipingToRefresh  = false
                findViewById<SwipeRefreshLayoutBottom>(R.id.swipeToRefresh).isRefreshing = false
            })
        } else {
            findViewById<SwipeRefreshLayoutBottom>(R.id.swipeToRefresh).isRefreshing = false
        }
    }

    override fun onOrderClick(order: Order) {
        // An unrated non-shipping order goes to rating once it is delivered and to tracking before
        // that. order.id!! throws for an order without an ID.
        if (order.needsRating && !order.isShipping) {
            if (order.currentStatus == Order.ORDER_STATUS_DELIVERED) {
                startActivity(RateAndTipActivity.newIntent(this, order.id!!))
            } else {
                startActivity(OrderTrackingActivity.newIntent(this, order.id!!))
            }
        } else if (order.isShipping && !order.shippingTrackingURL.isNullOrEmpty() && order.currentStatus != Order.ORDER_STATUS_DELIVERED && order.currentStatus != Order.ORDER_STATUS_REFUNDED) {
            // A shipping order with a non-empty tracking link that is neither delivered nor
            // refunded opens that link as a click action. Every other order opens its details.
            val handler = DeeplinkHandler(this)
            handler.withString(order.shippingTrackingURL!!)
                    .withActionType(DeeplinkHandler.ActionType.CLICK)
                    .handle()
        } else {
            startActivity(OrderDetailActivity.newIntent(this, order.id!!))
        }
    }

    /**
     * Auto-updating adapter over orders. The listener is copied onto each holder at bind time, so
     * a bound holder uses whatever listener was set at that bind.
     */
    private class OrdersRecyclerViewAdapter(orders: RealmResults<Order>): RealmRecyclerViewAdapter<Order, OrderHistoryOrderViewHolder>(orders, true) {

        var onOrderClickListener: OnOrderClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHistoryOrderViewHolder {
            return OrderHistoryOrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_history_order, parent, false))
        }

        override fun onBindViewHolder(holder: OrderHistoryOrderViewHolder, position: Int) {
            holder.onOrderClickListener = onOrderClickListener
            // data is nullable in the realm adapter, so when it is null the holder is left unbound
            // and keeps its previous contents.
            data?.let { holder.bind(it[position]) }
        }

    }

    companion object {
        const val tag = "OrderHistoryActivity"

        fun newIntent(context: Context): Intent {
            return Intent(context, OrderHistoryActivity::class.java)
        }
    }

}
