package com.rennolix.model

import android.util.Log
import com.mapbox.mapboxsdk.geometry.LatLng
import com.parse.ParseUser
import com.rennolix.model.order.TrackingState
import com.rennolix.util.getBooleanOrNull
import com.rennolix.util.getIntOrNull
import com.rennolix.util.getStringOrNull
import com.rennolix.util.isoStringToDate
import com.rennolix.util.nullIfEmpty
import com.rennolix.util.withLocalBackend
import io.realm.Realm
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * <p>
 * Order tracker class that will connect to the assigned websocket for
 * servicing live order info
 * </p>
 */
class LiveOrderTracker(val orderID: String, private val listener: LiveOrderTrackerListener) {

    /**
     * Per payload, callbacks fire in this order: onUpdate, onTrackingStateUpdated,
     * onReceiveCourierInfo, onCourierMove, onOrderStatusUpdated, onOrderClosed, then
     * onOrderFailed.
     */
    interface LiveOrderTrackerListener {
        /**
         * Called when the user has connected to a live order's socket
         * @param orderID The object id of the order
         */
        fun onConnect(orderID: String)
        /**
         * Called when the user has disconnected to a live order's socket
         * @param orderID The object id of the order
         * @param error An optional socket error
         */
        fun onDisconnect(orderID: String, error: Throwable?)
        /**
         * Called when the user has an update on the order
         * @param orderID The object id of the order
         * @param title The title of the update
         * @param message The message of the update
         * @param eta The estimated time of arrival displayed as a Date
         * @param etaID An ID for the eta
         * @param rangeText The range text of the ETA
         * @param progress The current progress
         * @param progressSubtitle The subtitle of the progress
         */
        fun onUpdate(orderID: String, title: String?, message: String?, eta: Date?, etaID: String?, rangeText: String?, progress: String?, progressSubtitle: String?)

        /**
         * Called on an order status update
         * @param orderID The object id of the order
         * @param status The new status that the order has been updated too
         */
        fun onOrderStatusUpdated(orderID: String, status: Int)

        /**
         * Called when an order's status has been updated to a finished state (status 3, 4 or 5)
         *
         * @param orderID The object id of the order
         * @param status The closing status of the order
         */
        fun onOrderClosed(orderID: String, status: Int)

        /**
         * Called whenever the tracking state has been updated
         * @param orderID The object id of the order
         * @param trackingState The new tracking state of the order
         */
        fun onTrackingStateUpdated(orderID: String, trackingState: TrackingState)

        /**
         * Whenever the app receives update to the live order's route
         * @param orderID The object id of the order
         * @param routeJson Raw routeJson
         */
        fun onRouteUpdate(orderID: String, routeJson: String)

        /**
         * Fired off whenever the order has received a failed status, after it has been
         * stored on the order.
         *
         * @param orderID The object id of the order
         */
        fun onOrderFailed(orderID: String)

        /**
         * Called whenever the courier has moved to a new location
         * @param orderID The object id of the order
         * @param location The new location that the marker needs to move
         * @param bearing The bearing that the marker needs to move to
         */
        fun onCourierMove(orderID: String, location: LatLng, bearing: Double?)

        /**
         * Called when the app has received the courier's information
         * @param orderID The object id of the order
         * @param info The courier information
         */
        fun onReceiveCourierInfo(orderID: String, info: JSONObject)
    }

    companion object {
        /**
         * Tag used when logging socket errors.
         */
        const val tag = "LiveOrderTracker"
    }

    /**
     * The socket that handles delivery and tracking states
     */
    private var socket: Socket? = null

    /**
     * Any previous socket is torn down first, so each tracker holds at most one connection and
     * calling this again restarts tracking.
     */
    fun startTracking() {
        // Close client if it is not null
        stopTracking()

        val options = IO.Options()
        // Only the websocket transport is allowed, so the client never falls back to HTTP
        // long-polling.
        options.transports = arrayOf("websocket")

        // Make new instance of socket baby
        socket = IO.socket("https://order.api.example".withLocalBackend(), options)
        // All handlers are registered before connect() is called, so no early event is missed.
        socket?.apply {
            // When we have connected to the server
            on(Socket.EVENT_CONNECT) {
                // This is sent on every connect event, including reconnects, so the server
                // re-authenticates the user before sending "authenticated" again.
                emit("authentication",
                        JSONObject().put("x-user-id", ParseUser.getCurrentUser().objectId ?: ""))
            }

            // When we have authenticated to the server and need to ask for a new location
            on("authenticated") {
                // onConnect waits for "authenticated", not the raw connect, and the location start
                // request is sent again after every re-authentication.
                listener.onConnect(orderID) // Socket ready for connection
                // GPS socket is ready, emit event starting location emitting
                emit("location", JSONObject().put("start", orderID))
            }

            // Our disconnect event fired
            on(Socket.EVENT_DISCONNECT) { listener.onDisconnect(orderID, null) }

            // If we received an error from server
            on("error") { error ->
                try { Log.e(tag, "$error") } catch (e: Exception) {}
            }

            /**
             * Our info listener to listen for when we need to update our view with the given
             * updated data
             */
            on(orderID) {
                // Get data object
                (it.firstOrNull() as? JSONObject)?.let { data ->
                    /**
                     * ETA
                     *
                     * Makes sure to convert it into a Date and parse all of the data in the order
                     */
                    try {
                        (data["eta"] as? JSONObject)?.apply {
                            // Parse out data
                            val title = getStringOrNull("display")
                            val message = getStringOrNull("message")
                            val date = getStringOrNull("time")?.isoStringToDate()
                            val etaID = getStringOrNull("_id")
                            // Empty range_text, progress and progress_subtitle count as missing,
                            // but an empty display or message still counts as present.
                            val number = getStringOrNull("range_text").nullIfEmpty()
                            val progress = getStringOrNull("progress").nullIfEmpty()
                            val progressSubtitle = getStringOrNull("progress_subtitle").nullIfEmpty()

                            // Make sure that we have at least one non-null field
                            if (title != null || message != null || date != null || number != null || progress != null || progressSubtitle != null) {
                                // etaID is left out of the check, so an eta that carries only an
                                // _id produces no update.
                                listener.onUpdate(orderID, title, message, date, etaID, number, progress, progressSubtitle)
                            }
                        }
                    } catch (e: Exception) {
                    }

                    /**
                     * Tracking state
                     */
                    try {
                        (data.get("tracking_state") as? JSONObject)?.apply {
                            // Parse out data
                            val currentState = getIntOrNull("current_state")
                            val numStates = getIntOrNull("num_states")
                            // A missing tracking flag is treated as not tracking.
                            val tracking = getBooleanOrNull("tracking") ?: false

                            // Make sure we have non-null fields
                            if (currentState != null && numStates != null) {
                                // A state is reported only when both current_state and num_states
                                // are present, and each update builds a new TrackingState.
                                listener.onTrackingStateUpdated(orderID, TrackingState().also {
                                    it.currentState = currentState
                                    it.numStates = numStates
                                    it.tracking = tracking
                                })
                            }
                        }
                    } catch (e: Exception) {
                    }

                    /**
                     * Driver courier info
                     */
                    try {
                        (data.get("driver") as? JSONObject)?.apply {
                            // Parse out data
                            listener.onReceiveCourierInfo(orderID, this)

                            // Parse courier location
                            try {
                                (get("location") as? JSONObject)?.apply {
                                    // Parse location, stored as [longitude, latitude]
                                    ((get("coordinates") as? JSONArray)?.let {
                                        // Construct latlng
                                        LatLng(
                                                it.getDouble(1),
                                                it.getDouble(0)
                                        )
                                    })?.also {
                                        // onReceiveCourierInfo has already fired for this driver
                                        // object, even when no location can be parsed.
                                        listener.onCourierMove(orderID, it, opt("bearing") as? Double)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    } catch (e: Exception) {
                    }

                    /**
                     * Finish status
                     */
                    try {
                        ((data.get("order_status") as? Int)?.also { status ->
                            // Notify order status update
                            listener.onOrderStatusUpdated(orderID, status)
                        })?.takeIf { it == 3 || it == 4 || it == 5 }?.also { closingStatus ->
                            // Order has been closed from its tracking state order
                            listener.onOrderClosed(orderID, closingStatus)
                        }
                    } catch (e: Exception) {
                    }

                    /**
                     * Failure status
                     *
                     * This will notify the listener whenever the order has failed
                     */
                    try {
                        (data.get("failed_status") as? JSONObject)?.let { values ->
                            // Generate values to pass into our realm
                            OrderFailedStatusInfo.fromValues(values.keys().asSequence().associateWith { values.get(it) })
                        }
                    } catch (e: Exception) {
                        // A parse failure yields null, which skips both the Realm write and
                        // onOrderFailed for this payload.
                        null
                    }
                            // Store into realm
                            ?.also { info ->
                                val realm = Realm.getDefaultInstance()
                                // The transaction runs synchronously on the socket callback
                                // thread. If the order is not stored locally, nothing is written,
                                // but listeners are still notified.
                                realm.executeTransaction {
                                    // Store in realm and let listeners handle this new info
                                    Order.getOrderWithID(orderID, realm)?.also { order ->
                                        if (order.failureInfo == null || order.failureInfo?.eventID != info.eventID) {
                                            // The info is replaced only when there is none yet or
                                            // the eventID differs, so repeated payloads for one
                                            // failure event do not rewrite it. The managed copy
                                            // returned by Realm is what gets stored.
                                            order.failureInfo = realm.copyToRealmOrUpdate(info)
                                        }
                                    }
                                }
                                // A Realm instance is opened per payload and closed here, before
                                // the listener runs.
                                realm.close()

                                // Notify
                                listener.onOrderFailed(orderID)
                            }

                }

            }

            // Connection is asynchronous, and results arrive through the handlers above.
            connect()
        }
    }

    /**
     * Calling this more than once is harmless, because the socket is nulled after the first call.
     */
    fun stopTracking() {
        socket?.apply {
            // If we are connected
            if (connected()) emit("location", JSONObject().put("stop", orderID))
            disconnect()
        }
        // Clearing the reference makes the next startTracking build a fresh socket.
        socket = null
    }

}
