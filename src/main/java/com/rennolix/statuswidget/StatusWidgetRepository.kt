/*
 * Keeps the active order from Realm and publishes it and its tracking state through LiveData for a
 * status widget. refresh loads the order, attaches a Realm change listener and refetches history
 * and details. The listener starts or stops a LiveOrderTracker based on the order status. The
 * tracker calls back into this class, whose callbacks write into Realm inside transactions. A
 * write to the tracked order fires the change listener again, so tracking follows the order's
 * status with no direct calls between the two paths.
 */
package com.rennolix.statuswidget

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mapbox.mapboxsdk.geometry.LatLng
import com.rennolix.model.LiveOrderTracker
import com.rennolix.model.Order
import com.rennolix.model.OrderFailedEvent
import com.rennolix.model.order.TrackingState
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.autoDispose
import io.realm.Realm
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.koin.core.KoinComponent

/**
 * Tracks the active order and exposes it and its tracking state as LiveData,
 * starting and stopping live tracking as the order status changes.
 */

class StatusWidgetRepository : KoinComponent, LiveOrderTracker.LiveOrderTrackerListener {
    val tag = "StatusWidgetRepository"
    /**
     * The Realm comes from Koin, and every callback except onOrderFailed reads and writes through
     * it.
     */
    private var realm = getKoin().get<Realm>()
    private var realmOrder: Order? = null
    /**
     * Holds at most one tracker. Null means no tracking is running.
     */
    private var liveTracker: LiveOrderTracker? = null
    private val mutableOrder: MutableLiveData<Order> by lazy {
        MutableLiveData<Order>()
    }
    val order: LiveData<Order> = mutableOrder

    private val mutableTrackingState: MutableLiveData<TrackingState> by lazy {
        MutableLiveData<TrackingState>()
    }
    val trackingState: LiveData<TrackingState> = mutableTrackingState

    fun refresh(scope: ScopeProvider) {
        // Detaching the previous order's listeners keeps repeated refresh calls from stacking
        // several listeners that would each post values and toggle tracking.
        realmOrder?.removeAllChangeListeners()
        realmOrder = Order.getActiveOrder(realm).apply {
            this?.addChangeListener<Order>{ order ->
                val currentOrder = this@StatusWidgetRepository.order.value
                // An empty or invalid LiveData value, such as a deleted Realm object, stops
                // tracking and skips posting, so a stale order is never republished.
                if(currentOrder != null && currentOrder.isValid) {
                    mutableOrder.postValue(order)
                    mutableTrackingState.postValue(order.trackingState)

                    // Statuses 3, 4 and 5 end live tracking
                    when (order.currentStatus) {
                        3, 4, 5 -> {
                            stopLiveOrderTracking()
                        }
                        else -> {
                            startLiveOrderTracking()
                        }
                    }
                } else {
                    stopLiveOrderTracking()
                }
            }
        }

        // postValue hands the value to the main thread. If several posts arrive before dispatch,
        // only the last one is delivered. A null active order is posted as null, which clears
        // observers.
        mutableOrder.postValue(realmOrder)
        mutableTrackingState.postValue(realmOrder?.trackingState)
        // If the history request fails, the error handler is empty, so the detail refetch does not
        // happen.
        Order.getOrderHistory().autoDispose(scope).subscribe({
            // Refetch the order details once the order history has loaded
            refreshOrderDetails(scope)
        }, {})
    }

    private fun refreshOrderDetails(scope: ScopeProvider) {
        // Does nothing when refresh found no active order.
        realmOrder?.let { order ->
            order.orderHistoryDetails.autoDispose(scope).subscribe({
                Log.d(tag, "getting latest details")
            }, {
                Log.e(tag, "Error refreshing details for currentOrder ${order.id}")
            })
        }
    }

    private fun startLiveOrderTracking() {
        // Makes repeated start calls from the change listener harmless. Only the first one creates
        // a tracker.
        if (liveTracker != null) {
            return
        }
        realmOrder?.let { order ->
            liveTracker = LiveOrderTracker(order.id!!, this).apply {
                startTracking()
            }
        }
    }

    private fun stopLiveOrderTracking() {
        liveTracker?.let { tracker ->
            tracker.stopTracking()
        }
        // Clearing the field lets a later startLiveOrderTracking create a fresh tracker.
        liveTracker = null
    }

    override fun onReceiveCourierInfo(
        orderID: String,
        info: JSONObject
    ) {
        val order: Order? = Order.getOrderWithID(orderID, realm)
        if (order != null) {
            realm.executeTransaction { }
        }
    }

    override fun onConnect(orderID: String) { }

    override fun onDisconnect(
        orderID: String,
        error: Throwable?
    ) { }

    override fun onUpdate(
        orderID: String,
        title: String?,
        message: String?,
        eta: Date?,
        etaID: String?,
        rangeText: String?,
        progress: String?,
        progressSubtitle: String?
    ) {
        val order: Order? = Order.getOrderWithID(orderID, realm)
        if (order != null) {
            realm.executeTransaction {
                // The progress text takes priority over the title. For example, progress null and
                // title "X" gives etaDisplayText "X". If both are null, the old text is kept.
                var _title = progress
                if (_title == null) {
                    _title = title
                }
                if (_title != null) {
                   order.etaDisplayText = _title
                }
                // progressSubtitle is chosen over message the same way.
                var _message = progressSubtitle
                if (_message == null) {
                    _message = message
                }
                if (_message != null) {
                    order.etaStatusText = _message
                }
                if (rangeText != null) {
                    order.rangeText = rangeText
                }
                if (eta != null) {
                    order.currentETA = eta
                }
                // Unlike the fields above, the ETA id is written even when it is null.
                order.currentETAID = etaID
            }
        }
    }

    override fun onTrackingStateUpdated(
        orderID: String,
        trackingState: TrackingState
    ) {
        val order: Order? = Order.getOrderWithID(orderID, realm)
        if (order != null) {
            // Writing the state inside a transaction triggers the change listener, which then
            // posts the new tracking state.
            realm.executeTransaction { _ -> order.trackingState = trackingState }
        }
    }

    override fun onRouteUpdate(
        orderID: String,
        routeJson: String
    ) { }

    override fun onCourierMove(
        orderID: String,
        location: LatLng,
        bearing: Double?
    ) { }

    override fun onOrderStatusUpdated(
        orderID: String,
        status: Int
    ) {
        val order: Order? = Order.getOrderWithID(orderID, realm)
        if (order != null) {
            realm.executeTransaction { _ ->
                order.currentStatus = status
            }
        }
    }

    override fun onOrderClosed(
        orderID: String,
        status: Int
    ) { }

    override fun onOrderFailed(orderID: String) {
        // This separate instance is closed before the event is posted, so only the order id leaves
        // this method.
        val realm = Realm.getDefaultInstance()
        var showFailedActivity = false
        val order = Order.getOrderWithID(orderID, realm)

        // A missing order or missing failureInfo leaves the flag false, so no event is posted.
        order?.failureInfo?.let { failedInfo ->
            if (failedInfo.hasBeenShown) {
                showFailedActivity = false
            } else {
                showFailedActivity = true
            }
        }

        realm.close()

        if (showFailedActivity) {
            EventBus.getDefault().post(OrderFailedEvent(orderID))
        }
    }
}
