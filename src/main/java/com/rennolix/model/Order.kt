/*
 * Stores a customer order as a Realm object and converts its JSON map, as decoded from the server,
 * into fields on that object. The companion object maps integer status codes to labels and holds
 * the Realm queries that pick the active order, the user-facing list and orders eligible for
 * cleanup. Most of those queries read currentStatus, needsRating, isShipping, timeOrdered and
 * failureInfo, which updateWithData sets. updateWithData creates managed Realm objects, so it has
 * to run inside an open write transaction on the Realm it receives. isHardCancelled combines the
 * stored status with the failure info to decide whether an order counts as hard cancelled.
 */
package com.rennolix.model

import com.google.gson.Gson
import com.rennolix.model.order.TrackingState
import com.rennolix.service.RennolixCloud
import com.rennolix.util.isoStringToDate
import io.reactivex.Observable
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import java.util.Calendar
import java.util.Date

/**
 * Order Schema
 */
open class Order: RealmObject() {
    // Constants
    companion object {
        // Constants
        const val ORDER_STATUS_SHIPPING_RETURN = 100
        /**
         * Negative codes (-2 and -1) are statuses the queries below treat separately:
         * getAllUserFacingOrders hides only -2.
         */
        const val ORDER_STATUS_DECLINED = -2
        const val ORDER_STATUS_REJECTED = -1
        /**
         * Int.MAX_VALUE is the value for a missing status: new orders start with it, and
         * updateWithData falls back to it when order_status is absent or not an Int.
         */
        const val ORDER_STATUS_NONE = Int.MAX_VALUE
        const val ORDER_STATUS_RECEIVED = 0
        const val ORDER_STATUS_CONFIRMED = 1
        const val ORDER_STATUS_EN_ROUTE = 2
        const val ORDER_STATUS_DELIVERED = 3
        const val ORDER_STATUS_FAILED = 4
        const val ORDER_STATUS_REFUNDED = 5
        /**
         * No constant uses 6, so stringForStatus returns "Unknown" for it.
         */
        const val ORDER_STATUS_PICKED_UP = 7

        /**
         * Compile-time constant, so it can be used as a log tag without an Order instance.
         */
        const val tag = "Order"

        /**
         * Convenience function for converting a status int into a human readable version.
         */
        fun stringForStatus(status: Int): String {
            // Each branch returns directly, so anything that matches no constant falls through to
            // the final return. For example, 7 gives "Picked Up", while ORDER_STATUS_NONE or 6
            // gives "Unknown".
            when (status) {
                Order.ORDER_STATUS_RECEIVED ->
                    return "Received"
                Order.ORDER_STATUS_CONFIRMED ->
                    return "Confirmed"
                Order.ORDER_STATUS_EN_ROUTE ->
                    return "En Route"
                Order.ORDER_STATUS_DELIVERED ->
                    return "Delivered"
                Order.ORDER_STATUS_FAILED ->
                    return "Failed"
                Order.ORDER_STATUS_REJECTED ->
                    return "Rejected"
                Order.ORDER_STATUS_DECLINED ->
                    return "Declined"
                Order.ORDER_STATUS_PICKED_UP ->
                    return "Picked Up"
                Order.ORDER_STATUS_SHIPPING_RETURN ->
                    return "Returned"
                Order.ORDER_STATUS_REFUNDED ->
                    return "Refunded"
            }
            // Also reached for ORDER_STATUS_NONE, so an order with no status shows "Unknown".
            return "Unknown"
        }

        /**
         * Gets Orders which are no longer "of use", for cleanup.
         */
        fun getAllUselessOrders(realm: Realm): RealmResults<Order> {
            // Calendar.getInstance uses the device's current time and default time zone, so the
            // cutoff moves with the clock.
            val calendar = Calendar.getInstance()
            // Subtracting 7 days from the current moment keeps the time of day. For example, a
            // call at 15:00 sets the cutoff to 15:00 seven days earlier.
            calendar.add(Calendar.DATE, -7)
            val lastWeek = calendar.time

            // An order matches if it is delivered and has no pending rating, or if it was ordered
            // before the cutoff, whatever its status. An undelivered order is therefore still
            // picked once it is old enough.
            return realm.where(Order::class.java)
                    .beginGroup()
                        .equalTo("currentStatus", Order.ORDER_STATUS_DELIVERED)
                        .equalTo("needsRating", false)
                    .endGroup()
                    .or()
                            .beginGroup()
                            .lessThan("timeOrdered", lastWeek)
                            .endGroup()
                        .findAll()
        }

        /**
         * Get Order with ID
         */
        fun getOrderWithID(id: String, realm: Realm): Order? {
            // id is the primary key, so at most one result can match, and firstOrNull gives null
            // when there is none.
            val orders = realm.where(Order::class.java)
                    .equalTo("id", id)
                    .findAll()
            return orders.firstOrNull()
        }

        /**
         * Retrieve the current active order.
         */
        fun getActiveOrder(realm: Realm): Order? {
            // Active means: not shipping, not refunded, and either awaiting a rating (a delivered
            // order stays active until it is rated) or holding failure info not yet exhausted.
            // Results are newest first, so the most recent match wins.
            val orders = realm.where(Order::class.java)
                    .equalTo("isShipping", false)
                    .notEqualTo("currentStatus", Order.ORDER_STATUS_REFUNDED)
                    .beginGroup()
                        .equalTo("needsRating", true)
                        .or()
                        .beginGroup()
                            .isNotNull("failureInfo")
                            .and()
                            .equalTo("failureInfo.hasBeenExhausted", false)
                        .endGroup()
                    .endGroup()
                    .sort("timeOrdered", Sort.DESCENDING)
                    .findAll()
            // Because of the descending sort, this is the newest qualifying order, or null if none
            // qualifies.
            val order = orders.firstOrNull()
            return order
        }

        /**
         * Only declined orders are hidden: rejected, failed and refunded orders still appear,
         * newest first.
         */
        fun getAllUserFacingOrders(realm: Realm): RealmResults<Order> {
            return realm.where(Order::class.java)
                    .notEqualTo("currentStatus", Order.ORDER_STATUS_DECLINED)
                    .sort("timeOrdered", Sort.DESCENDING)
                    .findAll()
        }

        /**
         * Delegates to the cloud client with page 1 and size 20 unless other values are given, and
         * returns its Observable unchanged.
         */
        fun getOrderHistory(page: Int = 1, size: Int = 20): Observable<Int> {
            return RennolixCloud.Rx.getOrderHistory(page, size)
        }
    }

    /**
     * Realm uses this as the primary key, which getOrderWithID queries and
     * copyToRealmOrUpdate-style updates rely on.
     */
    @PrimaryKey
    var id: String? = null

    // Top Level Information
    var orderNumber: String? = null

    var storeID: String? = null

    var total: Double? = null

    var tip: Double? = null

    var isShipping: Boolean = false

    /**
     * Only updateWithData writes this. It is reset to 0.0 for non-shipping orders and whenever
     * refunded_amount is missing.
     */
    var refundedAmount: Double = 0.0
        private set

    /**
     * Only updateWithData sets this, and only shipping orders keep a value.
     */
    var shippingTrackingURL: String? = null
        private set

    /**
     * Defaults to 0, which is the same value as ORDER_STATUS_RECEIVED. Nothing in this class
     * writes it after creation.
     */
    var lastViewedOrderStatus: Int = 0

    /**
     * Derived in updateWithData from the status, rating, tip and shipping flag rather than read
     * from the JSON. It drives both getActiveOrder and getAllUselessOrders.
     */
    var needsRating: Boolean = false

    // Current Status Information
    var timeOrdered: Date? = null

    var timeScheduled: Date? = null

    var timeConfirmed: Date? = null

    var timePickedUp: Date? = null

    var timeEnRoute: Date? = null

    var timeDelivered: Date? = null

    /**
     * Replaced on every updateWithData call, and for shipping orders overwritten again from
     * shipping_status.
     */
    var currentStatus: Int = Order.ORDER_STATUS_NONE

    // Delivery Details,
    var currentETA: Date? = null

    var currentETAID: String? = null

    var deliveryAddress: String? = null
    var deliveryCity: String? = null
    var deliveryState: String? = null
    var deliveryZipCode: String? = null
    /**
     * Holds a coordinates list written longitude first, then latitude.
     */
    var deliveryCoordinates: LocationCoordinate? = null

    var deliveryNotes: String? = null

    var driverFirstName: String? = null

    var driverAvatarURL: String? = null

    var driverSubtitle: String? = null

    var driverPhoneNumber: String? = null

    var driverRating: Double? = null

    var rating: Int? = null

    // ETA display info
    var rangeText: String? = null
    var etaStatusText: String? = null
    var etaDisplayText: String? = null
    var etaProgressHeader: String? = null
    var etaProgressSubheader: String? = null

    // Line Items/Order Items
    var lineItems = RealmList<LineItem>()

    /**
     * Rebuilt from products only when that key is present. lineItems, by contrast, is cleared on
     * every update.
     */
    var orderItems = RealmList<OrderItem>()

    // Gift Info
    var giftRecipientName: String? = null

    var giftMessage: String? = null

    var trackingState: TrackingState? = null

    // Payment Source Info
    var paymentSourceBrand: String? = null
    var paymentSourceLast4: String? = null


    // Failed Status Info
    var failureInfo: OrderFailedStatusInfo? = null


    /**
     * Updates this Order with information contained within the supplied
     * Order JSON.
     */
    fun updateWithData(data: Map<String, Any>, realm: Realm, skipTrackingState: Boolean = false) {
        // orderNumber
        this.orderNumber = data["order_number"] as? String

        // total
        val orderTotal = data["total"] as? Double
        // Unlike tip and rating, which are set to null when missing, a missing or non-Double total
        // leaves the previous total in place.
        orderTotal?.let { this.total = it }

        // storeID
        this.storeID = data["store_id"] as? String

        // Address
        val location = data["delivery_address_detail"] as? Map<String, Any>
        // When delivery_address_detail is absent, every address field and the coordinates keep
        // their previous values.
        location?.let {
            this.deliveryAddress = location["address"] as? String
            this.deliveryCity = location["city"] as? String
            this.deliveryState = location["state"] as? String
            this.deliveryZipCode = location["zip"] as? String

            // Coordinates
            val latitude = location["lat"] as? Double
            val longitude = location["lng"] as? Double
            // Both values must be Doubles. Each qualifying update creates new RealmDouble and
            // LocationCoordinate objects, and the previous coordinate object is simply replaced on
            // this order.
            if (latitude != null && longitude != null) {
                val longitudeDouble = realm.createObject(RealmDouble::class.java)
                longitudeDouble.value = longitude
                val latitudeDouble = realm.createObject(RealmDouble::class.java)
                latitudeDouble.value = latitude
                val coordinate = realm.createObject(LocationCoordinate::class.java)
                coordinate.coordinates?.add(longitudeDouble)
                coordinate.coordinates?.add(latitudeDouble)
                this.deliveryCoordinates = coordinate
            }
        }

        // Tip Data
        this.tip = data["order_tip"] as? Double

        // rating?
        this.rating = data["order_rating"] as? Int

        // Order Status
        this.currentStatus = data["order_status"] as? Int ?: Order.ORDER_STATUS_NONE

        // Failed Status Info
        val failureData = data["failed_status"] as? Map<String, Any>
        // Ends up true only when failed_status is present and either parses or there is stored
        // info to keep. Otherwise the stored failure info is dropped below.
        var failureHandled = false
        if (failureData != null) {
            // Attempt to update our failed status info
            val failureInfo = OrderFailedStatusInfo.fromValues(failureData)
            if (failureInfo != null) {
                // Only replace the stored info when the event_id changed
                val currentFailureInfo = this.failureInfo
                // For example, stored eventID "a" with incoming "a" leaves the stored object and
                // its flags untouched. Incoming "b" stores the new info, carrying over the old
                // hasBeenShown and hasBeenExhausted.
                if (currentFailureInfo == null || failureInfo.eventID != currentFailureInfo.eventID) {
                    // Carry over shown/exhausted flags if we had previous info
                    failureInfo.hasBeenShown = currentFailureInfo?.hasBeenShown ?: failureInfo.hasBeenShown
                    failureInfo.hasBeenExhausted = currentFailureInfo?.hasBeenExhausted ?: failureInfo.hasBeenExhausted

                    // Update
                    this.failureInfo = realm.copyToRealmOrUpdate(failureInfo)
                }

                // Set even when the eventID matched and nothing was written, so matching info
                // survives the purge below.
                failureHandled = true
            } else {
                // The failure data could not be parsed; keep any existing
                // failure info.
                if (this.failureInfo != null) {
                    // With no stored info and unparseable data, the flag stays false and
                    // failureInfo ends up null.
                    failureHandled = true
                }
            }
        }

        // Clear failed status if necessary
        if (!failureHandled) {
            // No usable failure information was supplied, so purge ours.
            this.failureInfo = null
        }

        // Determine Where This Order Needs User Intervention
        if (this.currentStatus == Order.ORDER_STATUS_FAILED || this.currentStatus == Order.ORDER_STATUS_REFUNDED) {
            // Failed or refunded orders need no rating
            this.needsRating = false

        } else if (this.rating != null || this.tip != null) {
            // Already rated or tipped
            this.needsRating = false

        } else {
            // Still awaiting a rating or tip
            this.needsRating = true
        }

        if (this.rating != null || this.tip != null) {
            this.needsRating = false
        }

        // Shipping Information
        try {
            // The safe cast yields null for a missing or non-Boolean value, which becomes false.
            this.isShipping = data["shipping"] as? Boolean ?: false
        } catch (exception: Exception) {
            this.isShipping = false
        }

        if (this.isShipping) {

            // Shipping orders never need a rating. This overrides whatever the rating logic above
            // decided.
            this.needsRating = false

            // Masquerade shipping status
            try {
                val shippingStatus = data["shipping_status"] as? String
                // Replaces the numeric status with a shipping one. For example, "Shipped" becomes
                // 7 (Picked Up). An unknown or missing shipping_status keeps the order_status
                // value.
                when (shippingStatus) {
                    "Cancelled" -> this.currentStatus = Order.ORDER_STATUS_FAILED

                    "Failure" -> this.currentStatus = Order.ORDER_STATUS_FAILED

                    "Awaiting Fulfillment" -> this.currentStatus = Order.ORDER_STATUS_RECEIVED

                    "Shipped",
                    "Out For Delivery" -> this.currentStatus = Order.ORDER_STATUS_PICKED_UP

                    "Partially Refunded" -> this.currentStatus = Order.ORDER_STATUS_SHIPPING_RETURN

                    "Completed" -> this.currentStatus = Order.ORDER_STATUS_DELIVERED
                }
            } catch (exception: Exception) {
                // Ignore errors
            }

            // Tracking URL
            try {
                val trackingURL = data["easypost_tracking_url"] as? String
                // A missing or non-String value clears any previous URL.
                this.shippingTrackingURL = trackingURL
            } catch (exception: Exception) {
                this.shippingTrackingURL = null
            }

            // Refunded Amount
            try {
                val refundedAmount = data["refunded_amount"] as? Double
                // Missing or non-Double amounts reset the amount to 0.0.
                this.refundedAmount = refundedAmount ?: 0.0
            } catch (exception: Exception) {
                this.refundedAmount = 0.0
            }

        } else {

            // Non-shipping orders never keep shipping-only values from an earlier update.
            this.shippingTrackingURL = null
            this.refundedAmount = 0.0
        }

        // Info about the order
        val orderDate = data["order_date"] as? String
        // A missing order_date clears timeOrdered. An order with a null timeOrdered is not matched
        // by the age clause of getAllUselessOrders, and it sorts wherever Realm puts nulls.
        this.timeOrdered = orderDate?.isoStringToDate()

        val scheduledDate = data["scheduled"] as? String
        // An empty string is treated like a missing value, so isoStringToDate is only called with
        // non-empty text.
        this.timeScheduled = if (scheduledDate.isNullOrEmpty()) null else scheduledDate!!.isoStringToDate()

        // Event Information
        val orderEvents = data["order_events"] as? List<Map<String, Any>>
        // Timestamps are only ever assigned, never cleared when an event is missing. If several
        // events share a value, the last one in the list wins. Events with other values, such as
        // received or failed, are ignored.
        orderEvents?.let {
            for (orderEvent in orderEvents) {
                // Process Order Event
                val eventTimeString = orderEvent["timestamp"] as? String
                val eventTime = eventTimeString?.isoStringToDate()
                val eventValue = orderEvent["value"] as? Int
                when (eventValue) {
                    Order.ORDER_STATUS_CONFIRMED -> this.timeConfirmed = eventTime
                    Order.ORDER_STATUS_DELIVERED -> this.timeDelivered = eventTime
                    Order.ORDER_STATUS_PICKED_UP -> this.timePickedUp = eventTime
                    Order.ORDER_STATUS_EN_ROUTE -> this.timeEnRoute = eventTime
                }
            }
        }

        // Driver Information
        val driver = data["driver"] as? Map<String, Any>
        // Driver fields are cleared when the driver key is absent, so a reassigned or removed
        // driver does not linger.
        if (driver != null) {
            this.driverFirstName = driver["first_name"] as? String
            this.driverAvatarURL = driver["avatar_url"] as? String
            this.driverRating = driver["rating"] as? Double
        } else {
            // Clear driver info
            this.driverFirstName = null
            this.driverAvatarURL = null
            this.driverRating = null
        }

        // ETA Information
        val eta = data["eta"] as? Map<String, Any>
        // A missing eta map leaves every ETA field as it was. A present map overwrites all of
        // them, including with nulls.
        eta?.let {

            // Parse current ETA
            var currentETA: Date? = null
            try {
                // A missing or unparseable time gives a null ETA instead of keeping the old one.
                currentETA = (eta["time"] as? String)?.isoStringToDate()
            } catch (exception: Exception) {
                currentETA = null
            }

            // Update ETA Information
            this.currentETA = currentETA
            this.rangeText = eta["range_text"] as? String
            this.etaStatusText = eta["display"] as? String
            this.etaDisplayText = eta["message"] as? String
            this.etaProgressHeader = eta["progress"] as? String
            this.etaProgressSubheader = eta["progress_subtitle"] as? String
        }

        // Delivery Notes
        this.deliveryNotes = data["delivery_notes"] as? String

        // Order Items
        val productItems = data["products"] as? List<Map<String, Any>>
        // A missing products key keeps the existing orderItems. Entries that fromValues cannot
        // parse are skipped.
        productItems?.let {
            // Clear the current order items
            this.orderItems.clear()

            // Process each of the order items
            for (productItem in productItems) {
                // Parse
                val orderItem = OrderItem.fromValues(productItem) ?: continue

                this.orderItems.add(orderItem)
            }
        }
        // Process the line items
        val orderItems = data["line_items"] as? List<Map<String, Any>>

        // Decode the LineItems with Gson by converting each map to JSON and
        // back, skipping any that fail to convert.
        this.lineItems.clear()
        // A single Gson instance is reused for every conversion in the loop below.
        val gson = Gson()

        // Because lineItems was cleared just above, a missing line_items key leaves the order with
        // no line items.
        if (orderItems != null) {
            for (orderItem in orderItems) {
                try {
                    // Convert to JSON and back again
                    val json = gson.toJson(orderItem)
                    // Each entry is converted on its own, so one bad entry is dropped without
                    // losing the others.
                    val lineItem = gson.fromJson<LineItem>(json, LineItem::class.java)
                    this.lineItems.add(lineItem)
                } catch (ex: Exception) {
                    // We could not convert the orderItem
                }

            }
        }

        // Gift Info
        val giftInfo = data["gift_info"] as? Map<String, Any>
        // Both gift fields are cleared when gift_info is absent.
        if (giftInfo != null) {
            this.giftRecipientName = giftInfo["recipient"] as? String
            this.giftMessage = giftInfo["message"] as? String
        } else {
            // Blank Details Out
            this.giftRecipientName = null
            this.giftMessage = null
        }

        // Payment Information
        val charge = data["charge"] as? Map<String, Any>
        // Without a charge map the previous payment details stay. With a charge map but no source,
        // both fields become null.
        if (charge != null) {

            val source = charge["source"] as? Map<String, Any>
            this.paymentSourceBrand = source?.get("brand") as? String
            this.paymentSourceLast4 = source?.get("last4") as? String
        }

        // With skipTrackingState set, the stored trackingState is left exactly as it was.
        if (!skipTrackingState) {

            // Tracking State
            val trackingStateData = data["tracking_state"] as? Map<String, Any>
            // A new TrackingState object is created on each update that includes tracking_state.
            // Keys that are absent keep that object's default values.
            trackingStateData?.let {
                // Create Tracking State
                this.trackingState = realm.createObject(TrackingState::class.java)

                // Tracking State:
                if (trackingStateData.containsKey("current_state")) {
                    // These are unchecked casts, so a value of another type throws out of
                    // updateWithData.
                    this.trackingState?.currentState = trackingStateData["current_state"] as Int
                }
                if (trackingStateData.containsKey("num_states")) {
                    this.trackingState?.numStates = trackingStateData["num_states"] as Int
                }
                if (trackingStateData.containsKey("tracking")) {
                    this.trackingState?.tracking = trackingStateData["tracking"] as Boolean
                }
            }
        }
    }

    /**
     * The id must be non-null. The call is made each time the property is read and is not cached.
     */
    val orderHistoryDetails: Observable<String> get() {
        return RennolixCloud.Rx.getOrderHistoryDetail(this.id!!)
    }

    val isHardCancelled: Boolean get() {
        // A "REFUNDED" order is always hard cancelled; a "FAILED" order
        // is hard cancelled only if its failure info says so.

        var hardCancelled = false
        // Any status other than refunded or failed leaves the result false.
        when (currentStatus) {
            Order.ORDER_STATUS_REFUNDED -> {
                // Hard cancelled
                hardCancelled = true
            }
            Order.ORDER_STATUS_FAILED -> {
                // Can be a hard cancel if... our failure info can tell us
                val failureInfo = this.failureInfo
                hardCancelled = if (failureInfo != null) {
                    // The failure info's own rule decides; without failure info, a failed order is
                    // not hard cancelled.
                    failureInfo.isHardCancelled()
                } else {
                    false
                }
            }
        }
        return hardCancelled
    }
}
