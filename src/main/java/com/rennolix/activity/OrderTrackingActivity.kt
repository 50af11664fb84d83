/*
 * Shows one order's delivery progress on a map that only code can move, with a bottom-sheet
 * progress view, for the order ID passed in the launching intent. The order is read from the local
 * realm store each time the screen is redrawn. updateViewsWithOrder redraws the toolbar, the
 * progress sheet, the menu items and the failure panel, and starts or stops a LiveOrderTracker
 * depending on the order's status. The tracker calls back through the listener methods. These
 * either write fields into the stored order and redraw, or move the courier symbol and the route
 * line on the map. The symbol, line and marker-view managers exist only after the map style has
 * loaded, so every map step checks them for null, and a courier location that arrives before the
 * map is ready is kept and replayed once it is.
 */
package com.rennolix.activity

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.geojson.LineString
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Line
import com.mapbox.mapboxsdk.plugins.annotation.LineManager
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.plugins.markerview.MarkerView
import com.mapbox.mapboxsdk.plugins.markerview.MarkerViewManager
import com.mapbox.mapboxsdk.utils.BitmapUtils
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.Event
import com.rennolix.model.LiveOrderTracker
import com.rennolix.model.LocationCoordinate
import com.rennolix.model.Order
import com.rennolix.model.OrderDeliveredEvent
import com.rennolix.model.OrderUpdatedEvent
import com.rennolix.model.SessionInfo
import com.rennolix.model.order.TrackingState
import com.rennolix.service.RennolixCloud
import com.rennolix.util.LatLngEvaluator
import com.rennolix.util.getAvatarURL
import com.rennolix.util.getFirstName
import com.rennolix.util.RennolixUtil
import com.rennolix.view.CustomAlert11View
import com.rennolix.view.LockableBottomSheetBehavior
import com.rennolix.view.OrderEventAlertView
import com.rennolix.view.OrderProgressView
import com.rennolix.view.OrderTrackingToolbar
import com.squareup.picasso.Picasso

import java.util.Date

import kotlin.math.min

import org.json.JSONObject

/**
 * Also acts as the tracker's listener. Callbacks that touch views or realm mostly post their work
 * through runOnUiThread, so they do not depend on which thread the tracker calls from.
 */
class OrderTrackingActivity : BaseActivity(), LiveOrderTracker.LiveOrderTrackerListener {

    companion object {
        const val tag = "OrderTrackingActivity"
        const val defaultZoomLevel = 18.0
        const val EXTRA_ORDER_ID = "orderID"
        const val EXTRA_SHOW_SPLIT_CART_WARNING = "showSplitCartWarning"

        /**
         * The courier bitmap is registered in the map style under this key, and onCourierMove
         * looks it up by the same key when it creates the courier symbol.
         */
        const val COURIER_ICON = "my-marker-image"
        /**
         * The split-cart flag defaults to false and is read again in onStart.
         */
        fun newIntent(context: Context, orderID: String, showSplitCartWarning: Boolean = false): Intent {
            return Intent(context, OrderTrackingActivity::class.java)
                .putExtra(EXTRA_ORDER_ID, orderID)
                .putExtra(EXTRA_SHOW_SPLIT_CART_WARNING, showSplitCartWarning)
        }
    }

    override var screenName = "Track Order"

    /**
     * Set in onCreate from the intent extra. Realm lookups, cloud refreshes and the filtering of
     * events and failures all use it.
     */
    lateinit var orderID: String
    /**
     * Kept locked so the user cannot drag the sheet. The show*UI methods lift the lock only around
     * their own state change.
     */
    private var progressViewBottomSheetBehavior: LockableBottomSheetBehavior<*>? = null
    var map: MapboxMap? = null
    var menu: Menu? = null

    /**
     * Set before the marker view is created in drawDeliveryMarker. That order is what makes the !!
     * in zoomMapToMarkers hold once deliveryMarkerView is non-null.
     */
    private var deliveryMarkerLatLng: LatLng? = null
    /**
     * The courier's last target position. While the map is null it also holds a location received
     * early, which the style callback replays.
     */
    private var lastCourierLocation: LatLng? = null
    /**
     * Time of the previous drawn courier move. The next animation's length is sized from the gap
     * since then.
     */
    private var lastLocationUpdateDate: Date? = null
    private var deliveryMarkerView: MarkerView? = null
    private var markerViewManager: MarkerViewManager? = null
    private var courierSymbol: Symbol? = null
    private var symbolManager: SymbolManager? = null
    private var line: Line? = null
    private var lineManager: LineManager? = null
    private var routeJson: String? = null

    /**
     * The one running courier animation. A new move cancels it, and stopping tracking or onDestroy
     * ends it.
     */
    private var valueAnimator: ValueAnimator? = null
    /**
     * Toggled by the camera listeners. zoomMapToMarkers drops animated refits while this is true.
     */
    private var cameraIsMoving = false

    private var liveOrderTracker: LiveOrderTracker? = null
    /**
     * Stops startLiveOrderTracking from starting twice, and makes running animation frames stop
     * drawing once tracking stops.
     */
    private var isLiveOrderTracking = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_tracking)

        // setup the toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        showUpAffordanceIfAvailable()

        // get the order ID
        orderID = intent.getStringExtra(EXTRA_ORDER_ID).toString()

        // get the order
        val order = Order.getOrderWithID(orderID, realm)

        // Set before the map loads so the sheet has the right mode straight away. A missing order
        // counts as not shipping.
        findViewById<OrderProgressView>(R.id.progressView).isShipping = order?.isShipping ?: false

        // setup the "violator" bar
        findViewById<LinearLayout>(R.id.violator).setOnClickListener {
            // For a failed order the banner leads to support instead of sharing.
            if (order?.failureInfo != null) {
                contactSupportClick()
                return@setOnClickListener
            }
            shareClick(findViewById<OrderProgressView>(R.id.progressView))
        }

        // setup the mapbox view
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)

        // setup the map once it is ready
        findViewById<MapView>(R.id.mapView).getMapAsync { mapboxMap ->

            this.map = mapboxMap

            this.map?.apply {
                // The courier image is registered with the style up front, so symbols created
                // later can refer to COURIER_ICON. The !! requires generateBitmap to return a
                // bitmap.
                setStyle(
                    Style.Builder()
                        .fromUrl(resources.getString(R.string.style_mapbox))
                        .withImage(
                            COURIER_ICON, generateBitmap(R.drawable.ic_tracking_courier)!!
                        )
                ) {
                    // The symbol and line managers need a loaded style. Until this callback runs
                    // they stay null, so courier and route callbacks leave the map untouched.
                    if (findViewById<MapView>(R.id.mapView) != null && map?.style != null) {
                        symbolManager = SymbolManager(
                            findViewById(R.id.mapView), map!!, map!!.style!!
                        ).apply {
                            iconAllowOverlap = true
                            textAllowOverlap = true
                        }
                        lineManager = LineManager(
                            findViewById(R.id.mapView), map!!, map!!.style!!
                        )
                    }
                    // updateViewsWithOrder treats a non-null markerViewManager as the sign that
                    // the delivery marker can be drawn.
                    markerViewManager =
                        MarkerViewManager(findViewById(R.id.mapView), map)

                    // Draws the delivery marker. It then replays any courier position that arrived
                    // before the map was ready, placing it without animation.
                    order?.deliveryCoordinates?.let { drawDeliveryMarker(it) }
                    lastCourierLocation?.let { moveCourierToLocation(it, animated = false) }

                    // Redraws now that the map objects exist.
                    updateViewsWithOrder()
                }
            }

            // The camera idle and move-started listeners keep cameraIsMoving in step with the
            // camera.
            this.map?.addOnCameraIdleListener {
                cameraIsMoving = false
            }
            this.map?.addOnCameraMoveStartedListener {
                cameraIsMoving = true
            }

            // disable map interaction
            this.map?.uiSettings?.apply {
                // Together with the touch listener at 191, this means the map only moves through
                // the camera calls in zoomMapToMarkers.
                isRotateGesturesEnabled = false
                isZoomGesturesEnabled = false
                isScrollGesturesEnabled = false
            }
        }
        // Returning true consumes every touch, so no gesture reaches the map.
        findViewById<MapView>(R.id.mapView).setOnTouchListener { _, _ ->
            true
        }

        // setup the progress view
        progressViewBottomSheetBehavior =
            LockableBottomSheetBehavior.from(findViewById<OrderProgressView>(R.id.progressView))
        // The sheet stays hidden until a show*UI method gives it a state.
        progressViewBottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        progressViewBottomSheetBehavior?.isLocked = true // block user dragging

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_order_tracking, menu)
        // Kept so the visibility helpers can reach items later. Until the menu is inflated, those
        // helpers do nothing because menu is null.
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    // Activity

    override fun onStart() {
        super.onStart()

        findViewById<MapView>(R.id.mapView).onStart()

        // The flag stays in the intent, so this dialog shows on every onStart while it is true,
        // including when returning from another screen.
        if (intent.getBooleanExtra(EXTRA_SHOW_SPLIT_CART_WARNING, false)) {
            val view = CustomAlert11View(this, null)
            view.title = getString(R.string.tobacco_split_cart_dialog_title)
            view.message = getString(R.string.tobacco_split_cart_dialog_body)
            view.findViewById<Button>(R.id.buttonConfirm)
                .text = getString(R.string.tobacco_split_cart_dialog_button)
            val alertDialog: AlertDialog = AlertDialog.Builder(this)
                .setView(view)
                .create()
            // The confirm button only dismisses the dialog.
            view.findViewById<Button>(R.id.buttonConfirm).setOnClickListener {
                alertDialog.dismiss()
            }
            alertDialog.show()
        }
    }

    override fun onResume() {
        super.onResume()

        findViewById<MapView>(R.id.mapView).onResume()

        // Redraws at once from stored data, then again after the server details arrive.
        updateViewsWithOrder()

        // refresh the order when coming back to this screen
        RennolixCloud.getOrderHistoryDetails(orderID) { _, _, _ ->
            updateViewsWithOrder()
        }

    }

    override fun onPause() {
        super.onPause()

        findViewById<MapView>(R.id.mapView).onPause()

        // Passes false so the sheet is left alone while leaving the screen. On return, onResume's
        // updateViewsWithOrder restarts tracking if the status is still active.
        stopLiveOrderTracking(false)

    }

    override fun onStop() {
        super.onStop()

        findViewById<MapView>(R.id.mapView).onStop()

        // A second stop after onPause only resets the flag, because the tracker was already set to
        // null.
        stopLiveOrderTracking(false)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()

        findViewById<MapView>(R.id.mapView).onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()

        // end the courier marker animation
        valueAnimator?.end()

        // The annotation managers are torn down before the MapView itself.
        markerViewManager?.onDestroy()
        symbolManager?.onDestroy()
        lineManager?.onDestroy()

        findViewById<MapView>(R.id.mapView).onDestroy()

        stopLiveOrderTracking(false)

    }

    // Analytics

    override fun trackScreenView() {
        super.trackScreenView()
        AnalyticsTracker.getInstance().trackEvent(
            context = this, eventName = "Order Tracking Viewed"
        )
    }

    // EventBus

    override fun onEvent(event: Event) {
        super.onEvent(event)

        // Delivered and updated events for other orders are ignored. Delivery of this order closes
        // the screen.
        if (event is OrderDeliveredEvent) {
            if (event.orderID != orderID) return
            finish()
            return
        }

        if (event is OrderUpdatedEvent) {
            if (event.orderID != orderID) return

            // Refreshes the order from the server, then redraws from the updated store.
            RennolixCloud.refreshOrder(orderID) { _, _ ->
                updateViewsWithOrder()
            }
        }
    }

    // Actions

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuItemContactCourier -> {
                contactCourierClick()
                return true
            }

            R.id.menuItemContactSupport -> {
                contactSupportClick()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Looks the order up again on every call, so writes made by tracker callbacks show up. With no
     * stored order, only the menu items change and tracking stops.
     */
    fun updateViewsWithOrder() {

        // get order
        val order = Order.getOrderWithID(orderID, realm)

        if (order != null) {

            // draw the delivery marker once the map and marker manager are ready
            if (deliveryMarkerView == null && markerViewManager != null) {
                order.deliveryCoordinates?.let { drawDeliveryMarker(it) }
            }

            // setup the shipping info container
            findViewById<LinearLayout>(R.id.shippingInfoContainer).visibility =
                if (order.isShipping) View.VISIBLE else View.GONE

            // update the order tracking toolbar
            findViewById<OrderTrackingToolbar>(R.id.orderTrackingToolbar).update(order)
            findViewById<OrderProgressView>(R.id.progressView).apply {
                isShipping = order.isShipping
                driverName = order.driverFirstName
                this@OrderTrackingActivity.findViewById<TextView>(R.id.textViewCTA).apply {
                    text =
                        if (order.failureInfo != null) "CONTACT SUPPORT" else "get \$10 off your next order"
                }
                setEta(order)
                setDriverAvatar(order.driverAvatarURL)
                setDriver(order)
                // setCurrentStatus receives the stored last-viewed status before the write below.
                // When that differs from the current status, both are passed in. On the next call,
                // after the write, the two values are equal.
                setCurrentStatus(
                    currentStatus = order.currentStatus,
                    previousStatus = order.lastViewedOrderStatus,
                    animated = true
                )
            }

            // update lastViewedOrderStatus
            realm.executeTransaction {
                // Written only after setCurrentStatus has read the old value.
                order.lastViewedOrderStatus = order.currentStatus
            }

            // show/hide the contact courier menu item
            setContactCourierMenuItemVisible(order.currentStatus == Order.ORDER_STATUS_EN_ROUTE)

            // start/stop live order tracking
            if (order.currentStatus == Order.ORDER_STATUS_DELIVERED || order.currentStatus == Order.ORDER_STATUS_FAILED || order.currentStatus == Order.ORDER_STATUS_REFUNDED) {
                // The delivered, failed and refunded statuses stop tracking, and any other status
                // starts it. Start returns early if tracking is already running. The failure and
                // en-route branches below run afterwards, so they decide the final sheet state.
                // For a failed order, stop first expands the sheet and the failure branch then
                // collapses it again.
                stopLiveOrderTracking()
            } else {
                startLiveOrderTracking()
            }

            // show/hide the failure info container
            if (order.failureInfo != null) {
                // show the live tracking UI
                showLiveOrderTrackingUI()
                // update failure title and message
                findViewById<TextView>(R.id.textViewFailureInfoTitle).text =
                    order.failureInfo!!.title
                // The failure panel uses the collapsed, live-tracking sheet layout even though
                // tracking has stopped.
                findViewById<TextView>(R.id.textViewFailureInfoMessage).text =
                    order.failureInfo!!.failureDescription
                // show the failure info container
                findViewById<LinearLayout>(R.id.failureInfoContainer).visibility = View.VISIBLE
            } else {

                // hide failure info container
                findViewById<LinearLayout>(R.id.failureInfoContainer).visibility = View.GONE

                // show/hide the live order tracking container
                if (order.currentStatus == Order.ORDER_STATUS_EN_ROUTE) {
                    // While en route the sheet is collapsed to leave room for the map. Other
                    // statuses expand it.
                    showLiveOrderTrackingUI()
                } else {
                    showGeneralTrackingUI()
                }
            }
        } else {
            // hide the contact courier menu item
            setContactCourierMenuItemVisible(false)
            // stop live order tracking
            stopLiveOrderTracking()
        }

        // show/hide the contact support menu item
        setContactSupportMenuItemVisible(
            SessionInfo.getInstance().selectedCity?.phoneNumberCustomerSupport != null
        )
    }

    /**
     * Records the coordinate even while the map is null, so a later zoom has it. With a map, it
     * creates the marker view on the first call and only moves it on later calls, then refits the
     * camera.
     */
    private fun drawDeliveryMarker(location: LocationCoordinate) {
        deliveryMarkerLatLng = LatLng(
            location.latitude, location.longitude
        )
        map?.let {
            val latLng = location.toMapboxLatLng()
            if (deliveryMarkerView == null) {
                val view = layoutInflater.inflate(
                    R.layout.layout_tracking_customer_avatar, null, false
                )
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )

                val avatarView = view.findViewById<ImageView>(R.id.avatar_view)
                // Uses the signed-in user's avatar. With no user or no URL, the layout's default
                // image stays.
                ParseUser.getCurrentUser()?.getAvatarURL(true)?.let { avatarURL ->
                    if (avatarURL != null && avatarView != null) {
                        Picasso.with(this).load(avatarURL).into(avatarView)
                    }
                }

                deliveryMarkerView = MarkerView(latLng, view)
                // center the marker view on its position
                deliveryMarkerView?.setOnPositionUpdateListener { latLng: PointF ->
                    latLng.apply {
                        offset(-view.width / 2.0f, -view.height / 2.0f)
                    }
                    latLng
                }
                markerViewManager?.addMarker(deliveryMarkerView!!)
            } else {
                deliveryMarkerView?.setLatLng(latLng)
            }
            zoomMapToMarkers()
        }
    }

    /**
     * Turns a drawable resource into a bitmap for the map style.
     */
    private fun generateBitmap(id: Int): Bitmap? {
        return BitmapUtils.getBitmapFromDrawable(resources.getDrawable(id))
    }

    /**
     * A duration of 0 moves the camera at once, and a positive duration animates it for that many
     * milliseconds. With a courier position, the camera fits both points with 60 × (int) density
     * pixels of padding. At density 2.75 the density is truncated to 2 first, giving 120 px.
     * Without a courier position, the camera centres on the delivery point at zoom 18.
     */
    private fun zoomMapToMarkers(duration: Int = 0) {
        runOnUiThread {
            if (map == null || deliveryMarkerView == null) {
                return@runOnUiThread
            }

            // Animated refits are dropped while the camera is already moving. Immediate ones
            // always apply.
            if (cameraIsMoving && duration > 0) {
                return@runOnUiThread
            }

            var update: CameraUpdate? = null

            if (lastCourierLocation != null) {
                update = CameraUpdateFactory.newLatLngBounds(
                    LatLngBounds.Builder().includes(
                        listOf(
                            deliveryMarkerLatLng!!, lastCourierLocation!!
                        )
                    ).build(),
                    60 * this@OrderTrackingActivity.resources.displayMetrics.density.toInt()
                )
            }

            if (update == null) {
                update = CameraUpdateFactory.newLatLngZoom(
                    deliveryMarkerLatLng!!, defaultZoomLevel
                )
            }

            if (duration == 0) {
                map?.moveCamera(update)
            } else {
                map?.animateCamera(update, duration)
            }

        }
    }

    /**
     * The first location also seeds lastCourierLocation, so its distance is 0 and the animation
     * starts from the target itself. With no map, the location is only stored for the style
     * callback to replay.
     */
    private fun moveCourierToLocation(
        location: LatLng,
        animated: Boolean = true,
    ) {
        if (this.lastCourierLocation == null) {
            this.lastCourierLocation = location
        }

        if (map == null) {
            this.lastCourierLocation = location
            return
        }
        runOnUiThread {
            // distanceTo gives metres. Moves longer than 500 m take 500 ms. Otherwise the time
            // since the last update is used, capped at 5000 ms, or 1000 ms when there was no
            // earlier update. Updates 3 s apart give 3000 ms, and updates 8 s apart give 5000 ms.
            val distance = lastCourierLocation?.distanceTo(location) ?: 0.0
            // The previous position is captured as the interpolation start before it is
            // overwritten.
            val lastCourierLocation = lastCourierLocation!!

            // Overwritten before the animation runs, so the next call measures from this target
            // even if the animation has not finished.
            this.lastCourierLocation = location

            if (animated) {
                val duration =
                    if (distance > 500) 500L else lastLocationUpdateDate?.let {
                        min(
                            Date().time - it.time, 5000L
                        )
                    } ?: 1000L

                // cancel previous animation
                valueAnimator?.cancel()

                // animate the car to the new location
                valueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                    this.duration = duration
                    interpolator = LinearInterpolator()
                    addUpdateListener { animator ->
                        try {
                            val frame = animator.animatedFraction
                            // On the final frame while tracking, the symbol snaps exactly to the
                            // target. If tracking stopped mid-animation, the animation ends
                            // without drawing.
                            if (frame >= 1F || !isLiveOrderTracking) {
                                if (frame >= 1F && isLiveOrderTracking) {
                                    setPositionOfCourierFeature(location)
                                }
                                animator.cancel()
                                return@addUpdateListener
                            }
                            // Passes the frame fraction with the start and target to
                            // LatLngEvaluator, and places the symbol at the result.
                            val latLng = LatLngEvaluator().evaluate(
                                frame, lastCourierLocation, location
                            )
                            setPositionOfCourierFeature(latLng)
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }
                    start()
                }

                // The camera animates for the same duration so it keeps pace with the courier.
                zoomMapToMarkers(duration.toInt())
            } else {
                // Without animation, the symbol is placed directly and the camera jumps.
                setPositionOfCourierFeature(location)
                zoomMapToMarkers()
            }
        }
        // Recorded when the call is made, not when the animation ends. The early return above
        // skips this while the map is null.
        lastLocationUpdateDate = Date()
    }

    /**
     * Does nothing until onCourierMove has created courierSymbol.
     */
    private fun setPositionOfCourierFeature(position: LatLng) {
        runOnUiThread {
            courierSymbol?.latLng = position
            symbolManager?.update(courierSymbol)
        }
    }

    private fun setContactSupportMenuItemVisible(visible: Boolean) {
        // Does nothing before the options menu has been inflated.
        menu?.findItem(R.id.menuItemContactSupport)?.isVisible = visible
    }

    private fun setContactCourierMenuItemVisible(visible: Boolean) {
        menu?.findItem(R.id.menuItemContactCourier)?.isVisible = visible
    }

    private fun contactSupportClick() {
        trackActionTapped(action = "contact support")
        startActivity(SupportActivity.newIntent(this))

    }

    /**
     * Prefers the order's driver phone number. When the order or that number is null, it falls
     * back to the selected city's courier number. Both paths text the user's first name and the
     * delivery address.
     */
    private fun contactCourierClick() {
        trackActionTapped(action = "contact courier")
        val order = Order.getOrderWithID(orderID, realm)
        order?.driverPhoneNumber?.let { driverPhoneNumber ->
            if (driverPhoneNumber.isEmpty()) return
            val messageFormat = getString(R.string.order_tracking_sms_body_format)
            val currentUser = ParseUser.getCurrentUser()
            val message = String.format(
                messageFormat,
                currentUser.getFirstName(),
                order?.deliveryAddress
            )
            RennolixUtil.sendSMS(this, driverPhoneNumber, message)
        } ?: run {
            // default to the city's courier number
            val driverPhoneNumber =
                SessionInfo.getInstance().selectedCity?.phoneNumberCourier
            // With no city number either, no SMS is sent.
            if (driverPhoneNumber.isNullOrEmpty()) return
            val messageFormat = getString(R.string.order_tracking_sms_body_format)
            val currentUser = ParseUser.getCurrentUser()
            val message = String.format(
                messageFormat,
                currentUser.getFirstName(),
                order?.deliveryAddress
            )
            RennolixUtil.sendSMS(this, driverPhoneNumber, message)
        }
    }

    // LiveOrderTracker

    private fun startLiveOrderTracking() {
        // With no stored order, nothing starts.
        val order = Order.getOrderWithID(orderID, realm) ?: return

        // The sheet is collapsed for en-route orders even when tracking is already running.
        if (order.currentStatus == Order.ORDER_STATUS_EN_ROUTE) {
            showLiveOrderTrackingUI()
        }

        if (isLiveOrderTracking) {
            return
        }
        isLiveOrderTracking = true

        // The tracker is created once per start. stopLiveOrderTracking drops it, so the next start
        // builds a new one.
        if (liveOrderTracker == null) {
            liveOrderTracker = LiveOrderTracker(
                orderID = orderID, listener = this
            )
        }

        liveOrderTracker?.startTracking()
    }

    /**
     * By default the sheet is expanded to the general layout. Lifecycle callers pass false to
     * leave it as it is.
     */
    private fun stopLiveOrderTracking(updateProgressView: Boolean = true) {
        // Cleared first, so running animation frames stop drawing.
        isLiveOrderTracking = false

        if (updateProgressView) {
            showGeneralTrackingUI()
        }

        liveOrderTracker?.stopTracking()
        liveOrderTracker = null
        // Because the flag is already false, the final frame from end() does not move the symbol.
        valueAnimator?.end()
    }

    private fun showLiveOrderTrackingUI() {
        // The lock is lifted only around the state change and restored straight after. Live
        // tracking collapses the sheet and uses the whiskey_gold banner colour.
        progressViewBottomSheetBehavior?.isLocked = false
        progressViewBottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        progressViewBottomSheetBehavior?.isLocked = true
        findViewById<LinearLayout>(R.id.violator)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.whiskey_gold))
    }

    private fun showGeneralTrackingUI() {
        // General tracking expands the sheet and uses the mimosa_orange banner colour.
        progressViewBottomSheetBehavior?.isLocked = false
        progressViewBottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        progressViewBottomSheetBehavior?.isLocked = true
        findViewById<LinearLayout>(R.id.violator)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.mimosa_orange))
    }

    override fun onCourierMove(orderID: String, location: LatLng, bearing: Double?) {
        runOnUiThread {
            // The first location creates the symbol there and places it without animation, and
            // later locations animate. While symbolManager is null, courierSymbol stays null and
            // creation is tried again on each call.
            val courierSymbolMissing = courierSymbol == null
            if (courierSymbolMissing) {
                val symbolOptions = SymbolOptions().withLatLng(location).withIconImage(
                    COURIER_ICON
                ).withIconSize(1f)
                courierSymbol = symbolManager?.create(symbolOptions)
            }
            moveCourierToLocation(location, !courierSymbolMissing)
        }
    }

    override fun onConnect(orderID: String) {
        // The tracker's connect and disconnect callbacks are only logged.
        Log.d(
            tag, """onConnect("$orderID")"""
        )
    }

    override fun onDisconnect(orderID: String, error: Throwable?) {
        Log.d(
            tag, """onDisconnect("$orderID", $error)"""
        )
    }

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
        // Skipped when every display field is null. An etaID alone does not trigger a write.
        if (title != null || message != null || eta != null || rangeText != null || progress != null || progressSubtitle != null) {
            runOnUiThread {
                Order.getOrderWithID(orderID, realm)?.let { order ->
                    realm.executeTransaction {
                        (progress ?: title)?.let { order.etaDisplayText = it }
                        (progressSubtitle ?: message)?.let { order.etaStatusText = it }
                        rangeText?.let { order.rangeText = it }
                        eta?.let { order.currentETA = eta }
                        order.currentETAID = etaID
                    }
                    // update the toolbar view
                    findViewById<OrderTrackingToolbar>(R.id.orderTrackingToolbar).update(order)
                }
            }
        }
    }

    override fun onRouteUpdate(orderID: String, routeJson: String) {
        runOnUiThread {
            // An identical route string is ignored.
            if (routeJson == this.routeJson) {
                return@runOnUiThread
            }
            try {
                if (map != null && lineManager != null) {
                    val lineString = LineString.fromJson(routeJson)
                    // The line is created once and then only has its geometry replaced.
                    if (line == null) {
                        val lineOptions = LineOptions().withGeometry(lineString).withLineColor(
                            ContextCompat.getColor(
                                this@OrderTrackingActivity,
                                R.color.rennolix_danLeebBlack
                            ).toString()
                        )
                        line = lineManager?.create(lineOptions)
                    } else {
                        line?.geometry = lineString
                        lineManager?.update(line)
                    }
                    // Cached only after a successful draw. When the map is not ready or parsing
                    // throws, the same JSON is tried again on the next update.
                    this.routeJson = routeJson
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                return@runOnUiThread
            }
        }


    }

    override fun onTrackingStateUpdated(orderID: String, trackingState: TrackingState) = runOnUiThread {
        // update the order in realm
        Order.getOrderWithID(orderID, realm)?.let { order ->
            realm.executeTransaction {
                // Stores the new state, then redraws everything from the order.
                order.trackingState = trackingState
            }
            updateViewsWithOrder()
        }
    }

    override fun onReceiveCourierInfo(orderID: String, info: JSONObject) = runOnUiThread {
        // update the order in realm
        Order.getOrderWithID(orderID, realm)?.let { order ->
            realm.executeTransaction {
                // as? gives null for a value that is not a string, and JSONObject.get throws if a
                // key is absent. The rating keeps its previous value unless the new value is a
                // Double.
                order.driverFirstName = info.get("first_name") as? String
                order.driverAvatarURL = info.get("avatar_url") as? String
                order.driverRating =
                    info.get("rating") as? Double ?: order.driverRating
                order.driverSubtitle = info.get("description") as? String
                order.driverPhoneNumber = info.get("phone_number") as? String
            }
            // Redraws so the driver name, avatar and menu reflect the new info.
            updateViewsWithOrder()
        }
    }

    override fun onOrderStatusUpdated(orderID: String, status: Int) = runOnUiThread {
        // update the order in realm
        Order.getOrderWithID(orderID, realm)?.let { order ->
            if (order.currentStatus == status) {
                return@runOnUiThread
            }
            realm.executeTransaction {
                order.currentStatus = status
            }
            RennolixCloud.getOrderHistoryDetails(orderID) { _, _, _ ->
                updateViewsWithOrder()
            }
        }
    }

    override fun onOrderClosed(orderID: String, status: Int) {
        // After the refresh, status 3 redraws, 4 and 5 close the screen, and any other value does
        // nothing.
        RennolixCloud.refreshOrder(orderID) { _, _ ->
            when (status) {
                3 -> {
                    updateViewsWithOrder()
                }
                4, 5 -> finish()
            }
        }
    }

    override fun onOrderFailed(orderID: String) {
        val thisOrderID = this.orderID
        // Failures for other orders are ignored.
        if (orderID != thisOrderID) {
            return
        }
        runOnUiThread {
            Order.getOrderWithID(orderID, realm)?.let {
                val failureInfo = it.failureInfo
                // The alert shows only when failure info exists and is neither already shown nor
                // exhausted.
                if (failureInfo != null && !failureInfo.hasBeenShown && !failureInfo.hasBeenExhausted) {
                    OrderEventAlertView.show(
                        orderID = orderID, context = this@OrderTrackingActivity
                    )
                }
            }
        }
    }

}
