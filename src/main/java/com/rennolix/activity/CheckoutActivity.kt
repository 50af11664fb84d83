/*
 * Runs the checkout screen. It binds the shared Cart to a RecyclerView through CheckoutAdapter,
 * shows a Mapbox map pinned at the delivery address that ignores all touches, and places the
 * order. onCreate may first auto-apply a promo code; then it saves the cart to the server and
 * registers a Realm listener that rebuilds the rows on every cart change. onResume re-centres the
 * map, repopulates the rows and refreshes availability. Row taps open the address, scheduling,
 * shipping, payment, promo, quantity and age flows, several of which report back through
 * onActivityResult. A checkout tap refetches the user and, for non-Android Pay checkouts, asks for
 * age confirmation. It then runs checkIfReadyToCheckout, routes each thrown readiness exception to
 * its own handler, and otherwise calls actuallyCheckout or starts the Android Pay flow.
 */
package com.rennolix.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.utils.BitmapUtils
import com.parse.ParseException
import com.parse.ParseUser
import com.rennolix.R
import com.rennolix.adapter.CheckoutAdapter
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.DeliveryZoneManager
import com.rennolix.manager.UserSessionManager
import com.rennolix.model.Address
import com.rennolix.model.AndroidPay
import com.rennolix.model.Availability
import com.rennolix.model.Cart
import com.rennolix.model.CartDidEmptyEvent
import com.rennolix.model.Event
import com.rennolix.model.GiftInfo
import com.rennolix.model.GiftInvite
import com.rennolix.model.Menu
import com.rennolix.model.Product
import com.rennolix.model.SessionInfo
import com.rennolix.model.ShippingOption
import com.rennolix.model.getCodeToAutoSelect
import com.rennolix.model.exception.AgeVerificationException
import com.rennolix.model.exception.EmptyCartException
import com.rennolix.model.exception.InvalidMobileNumberException
import com.rennolix.model.exception.KillSwitchException
import com.rennolix.model.exception.NoDeliveryAddressException
import com.rennolix.model.exception.NoPaymentSourceException
import com.rennolix.model.exception.NoScheduledDeliverySlotException
import com.rennolix.model.exception.NoShippingOptionException
import com.rennolix.model.exception.OutsideDeliveryZoneException
import com.rennolix.model.exception.RetailerClosedException
import com.rennolix.model.exception.TotalTooLowException
import com.rennolix.model.request.Checkout
import com.rennolix.service.RennolixCloud
import com.rennolix.service.rennolixFetchInBackground
import com.rennolix.util.AppBarLayoutShowTitleWhenCollapsedOffsetListener
import com.rennolix.util.MobileNumberNotVerifiedException
import com.rennolix.util.ParseRennolixUtil
import com.rennolix.util.SoundEffectPlayer
import com.rennolix.util.ageVerificationStatus
import com.rennolix.util.getDefaultPaymentSource
import com.rennolix.util.getMobileNumber
import com.rennolix.util.getNumberOfPurchases
import com.rennolix.util.isMobileVerified
import com.rennolix.util.isValidPhoneNumber
import com.rennolix.util.setNumberOfPurchases
import com.rennolix.util.setTitleAndMessageFromException
import com.rennolix.view.CircleImageAlertView
import com.rennolix.view.QuantityDialogBuilder
import com.rennolix.view.ShippingOptionsPickerView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.realm.ObjectChangeSet
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import kotlinx.android.synthetic.main.activity_checkout.*
import java.util.Date

class CheckoutActivity : BaseActivity() {
    companion object {
        /**
         * Log tag used when an availability refresh fails in onResume.
         */
        const val tag = "CheckoutActivity"
        /**
         * Request codes passed to startActivityForResult; onActivityResult matches 102, 103 and
         * 105, and results with any other code fall through every branch without effect.
         */
        const val REQUEST_CODE_ADDRESS_SELECT = 102
        const val REQUEST_CODE_ANDROID_PAY = 103
        const val REQUEST_CODE_LOAD_MASKED_WALLET = 104
        const val REQUEST_CODE_AGE_VERIFICATION = 105

        /**
         * Zoom level handed to CameraUpdateFactory.newLatLngZoom in centerMapOnAddress; each map
         * move uses this value, so the camera always lands at the same zoom.
         */
        const val defaultZoomLevel = 18.0
        /**
         * Refreshes the cart's checkout ID before every launch, including the relaunch from the
         * cart-refresh error dialog in onCreate.
         */
        fun newIntent(context: Context): Intent {
            Cart.refreshCheckoutID()
            return Intent(context, CheckoutActivity::class.java)
        }
    }

    /**
     * Screen name this activity exposes for analytics.
     */
    override var screenName: String = "Checkout"

    /**
     * Payment token received from AndroidPayActivity; actuallyCheckout sends it with one checkout
     * request and then resets it to null.
     */
    private var androidPayToken: String? = null

    /**
     * Assigned in onCreate before the adapter is built; trackScreenView and every click handler
     * read it, so none of them may run before onCreate.
     */
    lateinit var cart: Cart
    /**
     * Null until onMapReady fires; onResume, centerMapOnAddress and drawPinMarker all skip map
     * work while it is null.
     */
    var map: MapboxMap? = null
    /**
     * Built once by drawPinMarker on its first call with an address; later calls only change the
     * position stored in this same MarkerOptions.
     */
    private var marker: MarkerOptions? = null
    /**
     * Lets onResume skip showGiftInvites on the first resume, because onCreate's afterPromo
     * already saves the cart and checks for a gift invite.
     */
    private var firstResume = true
    /**
     * Kept in a field so onPause can remove the change listener that onResume attaches to these
     * results.
     */
    private var availabilities: RealmResults<Availability>? = null
    /**
     * Set inside afterPromo and removed in onDestroy; it stays null if afterPromo never reached
     * that point.
     */
    private var cartChangeListener: RealmObjectChangeListener<Cart>? = null
    /**
     * Created in onCreate; the methods reach it through ?. or a local copy, so calls made while it
     * is null do nothing.
     */
    var adapter: CheckoutAdapter? = null
    /**
     * Shared by afterPromo and showGiftInvites, so the received gift invite dialog appears at most
     * once per activity instance.
     */
    private var shouldShowGiftInviteDialog = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)

        setSupportActionBar(toolbar)
        // Non-null once setSupportActionBar has run; the built-in title is hidden and the
        // collapsing-toolbar listener below shows the checkout label instead.
        val ab = supportActionBar!!
        ab.setDisplayShowTitleEnabled(false)
        // Loads the cart from the activity's Realm; this must run before the adapter and
        // afterPromo, which both capture it.
        cart = Cart.safeGetInstance(realm)

        showUpAffordanceIfAvailable()

        // show the title only once the app bar is collapsed.
        appBar.addOnOffsetChangedListener(
                AppBarLayoutShowTitleWhenCollapsedOffsetListener(
                        collapsingToolbar,
                        resources.getString(R.string.label_checkout)
                )
        )

        // MapView needs every lifecycle callback forwarded to it; onStart, onResume, onPause,
        // onStop, onSaveInstanceState, onLowMemory and onDestroy each make the matching call.
        mapView.onCreate(savedInstanceState)
        // The map loads asynchronously; onMapReady stores it and draws the pin only once the style
        // has loaded.
        mapView.getMapAsync { this.onMapReady(it) }
        mapView.setOnTouchListener { _, _ ->
            // consume all touches so the map can't be moved.
            true
        }

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // The adapter receives the delivery address ID only at creation; onActivityResult updates
        // addressID and notes later when the user picks an address at the same location.
        adapter = CheckoutAdapter(
                scope = AndroidLifecycleScopeProvider.from(this),
                context = this,
                cart = cart,
                addressID = Address.getDeliveryAddress(realm)?.id,
                onRowClickListener = object : CheckoutAdapter.OnRowClickListener {
                    override fun onRowClick(data: CheckoutAdapter.Row.Data, viewHolder: CheckoutAdapter.ViewHolder) {
                        // Dispatches a tapped row to its handler according to the row data
                        // subtype; data of any other subtype matches no branch and the tap does
                        // nothing.
                        when (data) {
                            is CheckoutAdapter.Row.AddressData -> addressClick(viewHolder, data)
                            is CheckoutAdapter.Row.ScheduledDeliveryData -> scheduledDeliveryClick(viewHolder, data)
                            is CheckoutAdapter.Row.ShippingOptionData -> shippingOptionsClick(viewHolder, data)
                            is CheckoutAdapter.Row.PaymentData -> paymentClick(viewHolder, data)
                            is CheckoutAdapter.Row.CartItemData -> cartItemClick(viewHolder, data)
                            is CheckoutAdapter.Row.LineItemData -> promoClick(viewHolder, data)
                            is CheckoutAdapter.Row.AgeVerificationData -> ageVerificationClick(viewHolder, data)
                        }
                    }
                },
                listener = object : CheckoutAdapter.LegalViewHolder.LegalOnClickListener {
                    // Legal links are opened with ACTION_VIEW, so any installed app that handles
                    // the URI can show them.
                    override fun onClicked(uri: Uri) {
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }
        )
        recyclerView.adapter = adapter
        // Shadows the nullable field with a non-null local, so the closures below use the adapter
        // directly instead of through ?. calls.
        val adapter = adapter ?: return

        // Swipe gestures on the list go to SwipeToDeleteCallback through an ItemTouchHelper
        // attached to the same RecyclerView.
        val swipeHandler = SwipeToDeleteCallback(adapter, this, 12)
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(recyclerView)

        // Runs once the promo step has ended, whether a code was applied, the apply failed or no
        // code was found. The isDestroyed guard is there because it can be called from an async
        // callback after the activity has finished. It saves the cart, refreshes shipping options
        // for shipping deliveries, and only then registers the cart change listener.
        val afterPromo = {
            if (!isDestroyed) {
                // Line items stay in the loading state until the save returns;
                // shippingOptionsClick and checkoutClick both ignore taps while this state is
                // showing.
                adapter.showLineItemsAsLoading()
                // Saves the cart to the server; AutoDispose ends the subscription with the
                // activity's lifecycle scope, so the callbacks do not run after that scope ends.
                cart.checkoutSave()
                        .`as`(AutoDispose.autoDisposable(scope))
                        .subscribe(
                                {
                                    // On success the line items and recommendations are redrawn
                                    // from the saved cart before the one-time gift invite check.
                                    adapter.updateLineItems()
                                    adapter.refreshRecommendations()

                                    // show the received gift invite dialog once.
                                    val activeGiftInvite = GiftInvite.getActiveReceivedGiftInvite(realm)
                                    // The dialog is shown only when an active received invite
                                    // exists and has not been shown yet; the flag is then cleared
                                    // so a later save does not show it again.
                                    if (activeGiftInvite != null) {
                                        if (shouldShowGiftInviteDialog) {
                                            showDialogForGiftInvite(activeGiftInvite)
                                            shouldShowGiftInviteDialog = false
                                        }
                                    }
                                },
                                {
                                    // On failure the rows are still redrawn so the loading state
                                    // ends, and then the user chooses between restarting checkout
                                    // and leaving it.
                                    adapter.updateLineItems()
                                    adapter.refreshRecommendations()
                                    AlertDialog.Builder(this)
                                            .setTitle(R.string.checkout_cart_refresh_error_dialog_title)
                                            .setMessage(R.string.checkout_cart_refresh_error_dialog_message)
                                            .setPositiveButton(R.string.ok) { dialog, which ->
                                                // finish and restart this activity
                                                finish()
                                                // Relaunching through newIntent gives the new
                                                // instance a refreshed checkout ID; finish is called
                                                // first so only one checkout screen remains.
                                                startActivity(CheckoutActivity.newIntent(this))
                                            }
                                            .setNegativeButton(R.string.cancel) { dialog, which ->
                                                // close this activity
                                                finish()
                                            }.show()

                                })

                // For shipping deliveries the shipping options are refreshed alongside the save;
                // both requests run at once, and whichever finishes calls updateLineItems.
                val deliveryType = Address.getDeliveryType()
                if (deliveryType == DeliveryZoneManager.DeliveryType.SHIPPING) {
                    adapter.showLineItemsAsLoading()
                    // Success and failure are handled the same way, since either one has to end
                    // the loading state.
                    cart.refreshShippingOptions()
                            .`as`(AutoDispose.autoDisposable(scope))
                            .subscribe(
                                    {
                                        adapter.updateLineItems()
                                        adapter.refreshRecommendations()
                                    },
                                    {
                                        adapter.updateLineItems()
                                        adapter.refreshRecommendations()
                                    })
                }
                // Every change to the cart object rebuilds all rows and recommendations, so edits
                // made in other screens show up here.
                cartChangeListener = RealmObjectChangeListener { obj: Cart, changeSet: ObjectChangeSet? ->
                    adapter.populateRows()
                    adapter.notifyDataSetChanged()
                    adapter.refreshRecommendations()
                }
                // Registered only after the first save has started, so cart changes made earlier
                // in onCreate do not trigger a full rebuild.
                cart.addChangeListener(cartChangeListener)
            }
        }
        // A promo is auto-selected only when the cart has none; a cart that already carries a
        // promo goes straight to afterPromo.
        if (cart.promo == null ) {
            // The exception argument is not checked; getCodeToAutoSelect returns null when no code
            // qualifies, and then the flow simply continues.
            RennolixCloud.getPromoCodes { e: Exception?, result, promoCodes ->
                val code = promoCodes.getCodeToAutoSelect()
                if (code != null) {
                    // A separate default Realm instance is opened for applyPromo and closed at
                    // 243, right after the subscription starts.
                    val realm = Realm.getDefaultInstance()
                    cart.applyPromo(code, realm)
                            .`as`(AutoDispose.autoDisposable(scope))
                            .subscribe({
                                // afterPromo runs on both success and failure, so a rejected promo
                                // never blocks checkout.
                                afterPromo()
                            }, {
                                afterPromo()
                            })
                    realm.close()
                } else {
                    afterPromo()
                }
            }
        } else {
            afterPromo()
        }
    }

    /**
     * The delivery address is read inside the style callback, so the camera and pin use the
     * address that is current when the style finishes loading.
     */
    private fun onMapReady(map: MapboxMap) {
        this.map = map
        val mapStyleUri = resources.getString(R.string.style_mapbox)
        // The style URL comes from a string resource; until it has loaded, no camera move or
        // marker is applied.
        this.map?.setStyle(Style.Builder().fromUrl(mapStyleUri)) {
            val address = Address.getDeliveryAddress(realm)
            centerMapOnAddress(address)
            drawPinMarker(address)
        }
        // disable rotation gestures.
        this.map?.uiSettings?.isRotateGesturesEnabled = false
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    /**
     * Rows are rebuilt on every resume, since address, payment, scheduling or promo screens opened
     * from here may have changed the data behind them.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()

        adapter?.populateRows()
        adapter?.notifyDataSetChanged()

        // The first resume follows onCreate, which already starts a save; only later resumes run
        // showGiftInvites and its extra save.
        if (!firstResume) {
            showGiftInvites()
        }
        firstResume = false

        // The map is re-centred here only if onMapReady has already run; otherwise its style
        // callback draws the pin itself.
        val address = Address.getDeliveryAddress(realm)
        if (map != null) {
            centerMapOnAddress(address)
            drawPinMarker(address)
        }

        // Reports the ETA currently cached on Menu before any refresh; a refresh is reported
        // through the listener below.
        updateETA()

        // onPause removes the listener added here, so each resume leaves exactly one listener on
        // these results.
        availabilities = realm.where(Availability::class.java).findAll()
        availabilities?.addChangeListener { t ->
            updateETA(refreshed = true)
        }

        // refresh the availability for the delivery address.
        if (address != null) {
            // The request results are not used here; if it writes Availability objects, the
            // listener above reports a refreshed ETA.
            Menu.refreshAvailability(address.getFullAddressString())
                    .`as`(AutoDispose.autoDisposable(scope))
                    .subscribe({
                        // noop
                    },
                    {
                        // Failures are only logged; the screen keeps the availability it already
                        // had.
                        Log.e(tag, "Error refreshing availability")
                        it.printStackTrace()
                    })
        }

        // Copies the lateinit field into a local before use.
        val cart = this.cart
        // When the cart needs age verification, the user is refetched so the age row reflects the
        // current server status; the callback ignores any error and just repopulates.
        if (cart.ageVerificationRequired) {
            ParseUser.getCurrentUser().rennolixFetchInBackground {
                user: ParseUser?, e: ParseException? ->
                adapter?.populateRows()
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Tracks the ETA only when both its value and its display text are present, choosing the event
     * name by whether this call follows a refresh. The rows are repopulated in every case, so the
     * ETA row updates even when nothing is tracked.
     */
    private fun updateETA(refreshed: Boolean = false) {
        val eta = Menu.getInstance().availability?.eta?.value
        val etaDisplay = Menu.getInstance().availability?.eta?.display
        if (eta != null && etaDisplay != null) {
            if (!refreshed) {
                AnalyticsTracker.getInstance().trackEvent(this, "Pre-Checkout ETA", hashMapOf(
                        "value" to eta,
                        "display" to etaDisplay
                ))
            } else {
                AnalyticsTracker.getInstance().trackEvent(this, "Pre-Checkout ETA Refresh", hashMapOf(
                        "value" to eta,
                        "display" to etaDisplay
                ))
            }
        }

        adapter?.populateRows()
        adapter?.notifyDataSetChanged()
    }
    /**
     * Saves the cart again on later resumes, then runs the same one-time gift invite check as
     * afterPromo. On success only recommendations are refreshed; on failure line items are redrawn
     * as well.
     */
    private fun showGiftInvites() {
        val afterCheckoutItemsUpdate = {
            // show the received gift invite dialog once.
            val activeGiftInvite = GiftInvite.getActiveReceivedGiftInvite(realm)
            if (activeGiftInvite != null) {
                if (shouldShowGiftInviteDialog) {
                    showDialogForGiftInvite(activeGiftInvite)
                    shouldShowGiftInviteDialog = false
                }
            }
        }
        // Local copy so the callbacks capture a non-null adapter; when the adapter is null nothing
        // is saved and no dialog can appear.
        val adapter = adapter
        if (adapter != null) {
            adapter.showLineItemsAsLoading()
            cart.checkoutSave()
                    .`as`(AutoDispose.autoDisposable(scope))
                    .subscribe(
                            {
                                adapter.refreshRecommendations()
                                afterCheckoutItemsUpdate.invoke()
                            },
                            {
                                adapter.updateLineItems()
                                adapter.refreshRecommendations()
                                afterCheckoutItemsUpdate.invoke()
                            })
        }
    }

    /**
     * Removing all listeners pairs with the one added in onResume, so a paused screen gets no ETA
     * refresh events.
     */
    override fun onPause() {
        super.onPause()
        mapView.onPause()
        availabilities?.removeAllChangeListeners()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * Removes the cart listener if afterPromo registered one; any exception from the removal is
     * swallowed so destruction completes.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        if (cartChangeListener != null) {
            try {
                cart.removeChangeListener(cartChangeListener!!)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Handles three results: a chosen address, an Android Pay token and a finished age
     * verification. Results that are not RESULT_OK are ignored in every branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ADDRESS_SELECT) {
            if (resultCode == Activity.RESULT_OK) {
                // A null or empty address ID, or one that matches no stored address, leaves the
                // screen unchanged.
                val addressID = data?.getStringExtra(AddressEntryActivity.EXTRA_RESULT_ADDRESS_ID)
                if (!addressID.isNullOrEmpty()) {
                    val address = Address.getAddressWithID(addressID!!, realm)
                    if (address != null) {
                        // The chosen address must have a location; its coordinates are compared
                        // below with those of the delivery address still in effect.
                        val newDeliveryAddressLatLng = address.location!!.toMapboxLatLng()
                        // Read before setDeliveryAddress overwrites it, since the comparison needs
                        // the old value.
                        val currentDeliveryAddressLatLng = Address.getDeliveryAddress(realm)?.location?.toMapboxLatLng()

                        // The new address is stored before the comparison, so both branches below
                        // continue with it.
                        Address.setDeliveryAddress(address)

                        // A full app re-entry happens when there was no previous location or
                        // either coordinate differs. For example, moving from (40.0, -73.0) to
                        // (40.0, -73.1) differs in longitude and reloads. Picking another saved
                        // address at exactly (40.0, -73.0) takes the else branch and only
                        // refreshes the rows.
                        if (currentDeliveryAddressLatLng == null || (currentDeliveryAddressLatLng.latitude != newDeliveryAddressLatLng.latitude || currentDeliveryAddressLatLng.longitude != newDeliveryAddressLatLng.longitude)) {
                            showFullScreenLoadingView(animated = true)
                            // Re-entering the app with the new address takes over from here while
                            // the loading view covers the screen.
                            UserSessionManager.enterAppWithDeliveryAddress(address, this)

                        } else {
                            // Same location: only the adapter's address ID and delivery notes
                            // change, and the rows are rebuilt.
                            if (adapter != null) {
                                adapter?.addressID = address.id!!
                                adapter?.notes = address.deliveryNotes
                                adapter?.populateRows()
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_ANDROID_PAY) {
            // A token returned from the Android Pay screen starts the checkout at once; if the
            // user cancels, the token stays null and nothing is sent.
            if (resultCode == Activity.RESULT_OK) {
                androidPayToken = data?.getStringExtra(AndroidPayActivity.EXTRA_RESULT_PAYMENT_SOURCE_ID)
                actuallyCheckout()
            }
        } else if (requestCode == REQUEST_CODE_AGE_VERIFICATION) {
            // After verification is submitted, the user is refetched so the age row shows the new
            // status.
            if (resultCode == Activity.RESULT_OK) {
                // age has been verified or submitted. reload the user and then repopulate rows
                // with the updated age verification status row.
                ParseUser.getCurrentUser().rennolixFetchInBackground {
                    user: ParseUser?, e: ParseException? ->
                        adapter?.populateRows()
                        adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Reports the checkout as viewed, as step 1 viewed and as started; all three read the cart, so
     * they depend on onCreate having assigned it.
     */
    override fun trackScreenView() {
        super.trackScreenView()
        val cart = this.cart
        AnalyticsTracker.getInstance().trackCheckoutViewed(this, cart)
        AnalyticsTracker.getInstance().trackCheckoutStepViewed(this, 1, cart)
        AnalyticsTracker.getInstance().trackCheckoutStarted(this, cart)
    }

    /**
     * For shipping deliveries it shows an informational dialog. Otherwise it shows a payment
     * prompt only when the user has no default payment source, Android Pay is not selected and the
     * cart total is exactly 0.0. For example, a total of 0.0 with no card shows the prompt; a
     * total of 5.0, or a null total from a missing adapter, shows nothing.
     */
    override fun showDialogForGiftInvite(giftInvite: GiftInvite) {
        val deliveryType = Address.getDeliveryType()
        if (deliveryType == DeliveryZoneManager.DeliveryType.SHIPPING) {
            val view = CircleImageAlertView(this)
            view.imageResourceID = R.drawable.ic_local_shipping_black_24dp
            val title: String = getString(R.string.gift_invite_dialog_checkout_shipping_title)
            view.title = title
            val message: String = getString(R.string.gift_invite_dialog_checkout_shipping_message)
            view.message = message
            AlertDialog.Builder(this)
                    .setView(view)
                    .setPositiveButton(R.string.gift_invite_dialog_checkout_shipping_button_confirm) { dialog, which ->
                        this.trackActionTapped(getString(R.string.gift_invite_dialog_checkout_shipping_button_confirm), hashMapOf(
                                "alert" to "SAROU Gift Invite Received Checkout Shipping"
                        ))
                    }
                    .show()
            // The screen view and the viewed event are tracked right after show, not when the user
            // taps.
            AnalyticsTracker.getInstance().trackScreenView(this, "Rennolix Custom Alert", hashMapOf(
                "alert" to "SAROU Gift Invite Received Checkout Shipping"
            ))
            AnalyticsTracker.getInstance().trackEvent(this, "Rennolix Custom Alert Viewed")
        } else {
            if (ParseUser.getCurrentUser().getDefaultPaymentSource() == null && !AndroidPay.getSelected()) {
                // Compared with 0.0 as a nullable Double, so a null total never matches.
                val total = adapter?.cart?.total
                if (total == 0.0) {
                    val view = CircleImageAlertView(this)
                    view.imageResourceID = R.drawable.ic_credit_card_black_24dp
                    val title: String = getString(R.string.gift_invite_dialog_checkout_payment_title)
                    view.title = title
                    // Uses the invite's product title in the message when there is one, and the
                    // fixed fallback text otherwise.
                    val productName = giftInvite.product?.title ?: "free round"
                    val message: String = getString(R.string.gift_invite_dialog_checkout_payment_message_format).format(productName)
                    view.message = message
                    AlertDialog.Builder(this)
                            .setView(view)
                            .setNegativeButton(R.string.gift_invite_dialog_checkout_payment_button_cancel) { dialog, which ->
                                this.trackActionTapped(getString(R.string.gift_invite_dialog_checkout_payment_button_cancel), hashMapOf(
                                        "alert" to "SAROU Gift Invite Received Checkout Add Payment Method"
                                ))
                            }
                            .setPositiveButton(R.string.gift_invite_dialog_checkout_payment_button_confirm) { dialog, which ->
                                this.trackActionTapped(getString(R.string.gift_invite_dialog_checkout_payment_button_confirm), hashMapOf(
                                        "alert" to "SAROU Gift Invite Received Checkout Add Payment Method"
                                ))
                                // Opens the payment list with card entry started right away.
                                startActivity(PaymentListActivity.newIntent(this, addCardOnBegin = true))
                            }
                            .show()
                    AnalyticsTracker.getInstance().trackScreenView(this, "Rennolix Custom Alert", hashMapOf(
                            "alert" to "SAROU Gift Invite Received Checkout Add Payment Method"
                    ))
                    AnalyticsTracker.getInstance().trackEvent(this, "Rennolix Custom Alert Viewed")
                }
            }
        }
    }

    /**
     * Does nothing without an address or a ready map; the address location must not be null, since
     * it is unwrapped twice.
     */
    private fun centerMapOnAddress(address: Address?) {
        if (address == null) {
            return
        }
        val map = this.map ?: return
        val zoom = CheckoutActivity.defaultZoomLevel
        map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        LatLng(address.location!!.latitude, address.location!!.longitude),
                        zoom
                )
        )
    }

    /**
     * Creates the pin icon and marker on the first call and adds it to the map; later calls only
     * set a new position on the stored MarkerOptions. With no address or no map it returns before
     * touching either.
     */
    private fun drawPinMarker(address: Address?) {
        if (address == null) {
            return
        }
        if (map == null) {
            return
        }
        val latLng = LatLng(address.location!!.latitude, address.location!!.longitude)
        val marker = this.marker
        if (marker == null) {
            val iconFactory: IconFactory = IconFactory.getInstance(this)
            // The bitmap made from the pin drawable must not be null, because the icon needs it.
            val icon: Icon = iconFactory.fromBitmap(generateBitmap(R.drawable.ic_avatar_pin)!!)
            this.marker = MarkerOptions().icon(icon).position(latLng)
            map!!.addMarker(this.marker!!);
        } else {
            this.marker?.position(latLng)
        }
    }

    /**
     * Turns a drawable resource into a Bitmap for the Mapbox icon factory; the result is nullable.
     */
    private fun generateBitmap(resId: Int): Bitmap? {
        return BitmapUtils.getBitmapFromDrawable(resources.getDrawable(resId))
    }

    /**
     * Opens address entry prefilled from the current delivery address; the result comes back
     * through REQUEST_CODE_ADDRESS_SELECT. Any exception while starting it is swallowed.
     */
    private fun addressClick(v: CheckoutAdapter.ViewHolder, data: CheckoutAdapter.Row.AddressData) {
        try {
            startActivityForResult(AddressEntryActivity.newIntent(this, null, null, false, addressIDToCopyFrom = Address.getDeliveryAddress(realm)?.id), REQUEST_CODE_ADDRESS_SELECT)
        } catch (e: Exception) {

        }
    }

    /**
     * Passes the gift flag so scheduling can offer delivery times for the gift recipient; the
     * screen closes itself once a slot is chosen.
     */
    private fun scheduledDeliveryClick(v: CheckoutAdapter.ViewHolder, data: CheckoutAdapter.Row.ScheduledDeliveryData) {
        startActivity(ScheduledDeliveryActivity.newIntent(this, dismissOnSelection = true, offerGiftRecipientScheduling = GiftInfo.getInstance().on))
    }

    /**
     * Both parameters are nullable because handleNoShippingOption opens the picker with nulls.
     * Taps are ignored while line items are loading.
     */
    private fun shippingOptionsClick(v: CheckoutAdapter.ViewHolder?, data: CheckoutAdapter.Row.ShippingOptionData?) {
        if (adapter != null && adapter?.isShowingLineItemsAsLoading!!) {
            return
        }
        val shippingOptionsPickerView = ShippingOptionsPickerView(this)
        AlertDialog.Builder(this)
                .setTitle(R.string.shipping_option_picker_title)
                .setView(shippingOptionsPickerView)
                .setIcon(R.drawable.ic_local_shipping_black_24dp)
                .setPositiveButton(R.string.shipping_option_picker_button_confirm) { di, i ->
                    val name = shippingOptionsPickerView.selectedOptionName
                    if (name != null) {
                        val option = ShippingOption.shippingOptionWithName(name, realm)
                        // Writes the choice locally first so the row shows it at once; if no
                        // option matches the name, null is written and no request is sent.
                        realm.executeTransaction { realm ->
                            cart.selectedShippingOption = option
                        }
                        adapter?.notifyDataSetChanged()
                        if (option != null) {
                            adapter?.showLineItemsAsLoading()
                            // Sends the choice to the server; on either outcome the cart is
                            // reloaded and redrawn.
                            cart.selectShippingOption(option)
                                    .`as`(AutoDispose.autoDisposable(scope))
                                    .subscribe(
                                            {
                                                refreshCartAndDisplay()
                                            },
                                            {
                                                refreshCartAndDisplay()
                                            })
                        }
                    }
                }
                .create().show()
    }

    private fun paymentClick(v: CheckoutAdapter.ViewHolder, data: CheckoutAdapter.Row.PaymentData) {
        startActivity(PaymentListActivity.newIntent(this))
    }

    private fun promoClick(v: CheckoutAdapter.ViewHolder, data: CheckoutAdapter.Row.Data) {
        startActivity(PromoActivity.newIntent(this))
    }

    /**
     * Only the NOT_YET_VERIFIED and UNKNOWN statuses open verification; any other status ignores
     * the tap.
     */
    private fun ageVerificationClick(v: CheckoutAdapter.ViewHolder, data: CheckoutAdapter.Row.Data) {
        if (data is CheckoutAdapter.Row.AgeVerificationData) {
            when (data.ageVerificationStatus) {
                ParseRennolixUtil.AgeVerificationStatus.NOT_YET_VERIFIED, ParseRennolixUtil.AgeVerificationStatus.UNKNOWN -> {
                    startActivityForResult(AgeVerificationActivity.newIntent(this), REQUEST_CODE_AGE_VERIFICATION)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Opens a quantity dialog for the tapped product. A positive quantity updates the cart and
     * saves it, and the old quantity is restored if the save fails. Zero removes the row at once
     * and asks the server to remove the item.
     */
    private fun cartItemClick(v: CheckoutAdapter.ViewHolder, data: CheckoutAdapter.Row.CartItemData) {
        QuantityDialogBuilder(this, data.cartItem.product!!)
                .setPositiveButton(R.string.ok, object : QuantityDialogBuilder.OnConfirmListener {
                    override fun onConfirm(quantity: Int, productID: String) {
                        adapter?.let { adapter ->
                            val product: Product = Product.getProductById(productID, realm) ?: return

                            if (quantity > 0) {
                                // Read before updateItem so a failed save can restore it; for
                                // example, 2 changed to 3 goes back to 2.
                                val oldQuantity = cart.getQuantityForProduct(product)
                                cart.updateItem(product, quantity, realm)
                                adapter.showLineItemsAsLoading()
                                // Uses the position the view holder had when the dialog was
                                // confirmed; only that row is redrawn in its loading state.
                                adapter.notifyItemChanged(v.layoutPosition)

                                cart.checkoutSave()
                                        .`as`(AutoDispose.autoDisposable(scope))
                                        .subscribe(
                                                {
                                                    adapter.refreshRecommendations()
                                                },
                                                {
                                                    // Restores the old quantity and rebuilds every row
                                                    // so the list matches the restored cart.
                                                    cart.updateItem(product, oldQuantity, realm)
                                                    adapter.populateRows()
                                                    adapter.notifyDataSetChanged()
                                                    adapter.refreshRecommendations()
                                                })
                            } else {
                                // remove the row from the list immediately for UI responsiveness
                                adapter.rows.removeAt(v.layoutPosition)
                                // The row is removed before the server answers. On failure the
                                // full rebuild puts it back if the product is still in the cart.
                                adapter.notifyItemRemoved(v.layoutPosition)
                                adapter.showLineItemsAsLoading()

                                cart.checkoutRemove(product, realm)
                                        .`as`(AutoDispose.autoDisposable(scope))
                                        .subscribe(
                                                {
                                                    adapter.populateRows()
                                                    adapter.notifyDataSetChanged()

                                                    adapter.refreshRecommendations()

                                                    // After a successful removal the cart is reloaded
                                                    // from the server and redrawn once more.
                                                    refreshCartAndDisplay()
                                                },
                                                {
                                                    adapter.populateRows()
                                                    adapter.notifyDataSetChanged()
                                                    adapter.refreshRecommendations()
                                                })
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel) { dialog, which -> }
                .create().show()
    }

    /**
     * Refetches the current user first so the readiness checks see fresh server data; the fetch
     * error is not checked. Taps are ignored while line items are loading.
     */
    fun checkoutClick(v: View) {
        ParseUser.getCurrentUser().fetchInBackground { user: ParseUser?, e: ParseException? ->
            if (adapter != null && adapter?.isShowingLineItemsAsLoading!!) {
                // ignore this click
                return@fetchInBackground
            }
            // android pay checkouts skip the age verification dialog.
            val androidPaySelected = AndroidPay.getSelected()
            // Runs the readiness checks and proceeds to payment. Each exception type goes to its
            // own handler, which opens the screen or dialog that resolves it.
            val onAgree = {
                try {
                    // Throws at the first failed check, so only one problem is shown per tap, in
                    // the order the checks are written.
                    checkIfReadyToCheckout()
                    if (androidPaySelected) {
                        beginAndroidPayFlow()
                    } else {
                        actuallyCheckout()
                    }
                } catch (e: NoDeliveryAddressException) {
                    handleNoDeliveryAddress(e)
                } catch (e: OutsideDeliveryZoneException) {
                    handleOutsideDeliveryZone(e)
                } catch (e: EmptyCartException) {
                    handleEmptyCart(e)
                } catch (e: RetailerClosedException) {
                    handleRetailerClosed(e)
                } catch (e: AgeVerificationException) {
                    handleAgeVerificationRequired(e)
                } catch (e: KillSwitchException) {
                    handleKillSwitch(e)
                } catch (e: NoScheduledDeliverySlotException) {
                    handleNoScheduledDeliverySlot(e)
                } catch (e: NoShippingOptionException) {
                    handleNoShippingOption(e)
                } catch (e: NoPaymentSourceException) {
                    handleNoPaymentSource(e)
                } catch (e: InvalidMobileNumberException) {
                    handleInvalidMobileNumberException(e)
                } catch (e: MobileNumberNotVerifiedException) {
                    handleMobileNumberNotVerified(e)
                }
            }
            // Android Pay skips the age confirmation dialog; every other payment needs the user to
            // press OK first.
            if (androidPaySelected) {
                onAgree.invoke()
            } else {
                // The confirmation text depends on whether the order ships or is delivered.
                AlertDialog.Builder(this)
                        .setTitle(R.string.checkout_age_verification_dialog_title)
                        .setMessage(if (Address.getDeliveryType() == DeliveryZoneManager.DeliveryType.SHIPPING) R.string.checkout_age_verification_shipping_dialog_message else R.string.checkout_age_verification_dialog_message)
                        .setNegativeButton(R.string.cancel) { dialog, which -> }
                        .setPositiveButton(R.string.ok) { dialog, which ->
                                onAgree.invoke()
                        }
                        .create()
                        .show()
            }
        }
    }

    fun actuallyCheckout() {
        // The loading view stays up until the request returns; both callbacks dismiss it.
        showFullScreenLoadingView(true)

        val checkout = Checkout()
                .cart(cart)
                .deliveryAddress(Address.getDeliveryAddress(realm)!!)
                .notes(adapter?.notes)
                .stripeToken(androidPayToken)

        // the token is used for this checkout only
        val stripeToken = androidPayToken
        // Cleared before the request so the next checkout never reuses this token; the local copy
        // is what gets sent.
        androidPayToken = null

        // Read before the cart is cleared on success; the two flags decide whether order tracking
        // is opened for a mixed order, for example a cart holding both tobacco and non-tobacco
        // items.
        var hasTobacco = cart.hasTobacco
        val hasNonTobacco = cart.hasNonTobacco

        cart.checkout(notes = adapter?.notes, androidPayToken = stripeToken)
                .`as`(AutoDispose.autoDisposable(scope))
                .subscribe(
                        {
                            // The callback may arrive after the activity is gone; in that case the
                            // success handling is skipped.
                            if (isDestroyed) return@subscribe
                            dismissFullScreenLoadingView(true)
                            AnalyticsTracker.getInstance().trackCheckoutStepCompleted(this, 1, cart)
                            SoundEffectPlayer.playOrderPlacedSound(this)
                            AnalyticsTracker.getInstance().trackCheckoutSuccess(this, cart, it)

                            // increment the number of purchases
                            var user = ParseUser.getCurrentUser()
                            // Increases the purchase count stored on the current user by one.
                            user.setNumberOfPurchases(user.getNumberOfPurchases() + 1)

                            // Read before the transaction below, which stamps it with the order
                            // date.
                            val address = Address.getDeliveryAddress(realm)

                            // clear the cart
                            cart.clear(realm)
                                    .`as`(AutoDispose.autoDisposable(scope))
                                    .subscribe(
                                            {
                                                // noop. the subscribe() at least gets the cart.clear() to run.
                                            },
                                            {
                                            })

                            // set this delivery address's dateLastOrdered
                            realm.executeTransaction { realm ->
                                address?.let {
                                    // Marks the address as ordered now; it is flagged as recent
                                    // only when it is not saved, has no special case and the order
                                    // is not a gift.
                                    it.dateLastOrdered = Date()
                                    if (!it.isSaved && it.specialCase.isNullOrEmpty() && !GiftInfo.getInstance().on) {
                                        it.isRecent = true
                                    }
                                }
                            }

                            // save the address to the user's list of saved addresses
                            if (address != null && !GiftInfo.getInstance().on) {
                                // Gift orders do not add the address to the user's saved list.
                                RennolixCloud.saveAddress(address, null)
                            }

                            // reset gift path
                            GiftInfo.getInstance().clear()
                            // Clears the deeplink source so it is not carried into the next order.
                            Cart.deeplinkSource = null // clear that deeplinked source since they just completed an order

                            // check gift invite status, and get the gift invite info once
                            val activeGiftInvite = GiftInvite.getActiveReceivedGiftInvite(realm)
                            activeGiftInvite?.let {
                                // Fetches gift invite info once when an active received invite
                                // exists; both outcomes are ignored.
                                GiftInvite.getGiftInviteInfo(scope)
                                        .`as`(AutoDispose.autoDisposable(scope))
                                        .subscribe(
                                                {  },
                                                {  }
                                        )
                            }

                            // Opens order tracking and closes checkout only for a non-empty result
                            // string; otherwise the screen stays open with the loading view
                            // dismissed.
                            if (!it.isNullOrEmpty()) {
                                startActivity(OrderTrackingActivity.newIntent(this, it!!, hasNonTobacco && hasTobacco))
                                finish()
                            }
                        },
                        {
                            // On failure the failed step is still recorded, the error message (or
                            // an empty string) is tracked as the reason, and the dialog takes its
                            // text from the exception.
                            if (isDestroyed) return@subscribe
                            dismissFullScreenLoadingView(true)
                            AnalyticsTracker.getInstance().trackCheckoutStepCompleted(this, 1, cart)
                            AnalyticsTracker.getInstance().trackEvent(this, "OrderFailed", hashMapOf(
                                    "reason" to (it?.message ?: "")
                            ))
                            AlertDialog.Builder(this)
                                    .setIcon(R.drawable.ic_shopping_cart_menu_24dp)
                                    .setTitleAndMessageFromException(it as? Exception, fallbackTitle = getString(R.string.error))
                                    .setPositiveButton(R.string.ok) { dialog, which -> }
                                    .create().show()
                        }
                )
    }

    /**
     * Checks, in order: delivery address, zone, cart contents, store status, age, delivery-type
     * rules, payment source and mobile number. It throws at the first failure. The store check
     * fails only when scheduling is not on and the store is not open. For example, scheduling true
     * with the store closed passes, while scheduling null with isOpen false throws
     * RetailerClosedException.
     */
    @Throws(AgeVerificationException::class, EmptyCartException::class, InvalidMobileNumberException::class, KillSwitchException::class, NoDeliveryAddressException::class, NoPaymentSourceException::class, NoScheduledDeliverySlotException::class, NoShippingOptionException::class, OutsideDeliveryZoneException::class, RetailerClosedException::class, MobileNumberNotVerifiedException::class)
    fun checkIfReadyToCheckout() {
        if (Address.getDeliveryAddress(realm) == null) {
            throw NoDeliveryAddressException()
        }
        if (Address.getDeliveryType() == DeliveryZoneManager.DeliveryType.INVALID) {
            throw OutsideDeliveryZoneException()
        }
        // An empty cart has a count of 0, which is below 1 and throws.
        if (cart.count < 1) {
            throw EmptyCartException()
        }
        if (Menu.getInstance().availability?.scheduling != true && Menu.getInstance().store?.isOpen != true) {
            throw RetailerClosedException()
        }
        if (cart.ageVerificationRequired) {
            // Any status other than VERIFIED, including UNKNOWN, blocks checkout.
            val shouldWarnAgeVerification = ParseUser.getCurrentUser().ageVerificationStatus != ParseRennolixUtil.AgeVerificationStatus.VERIFIED
            if (shouldWarnAgeVerification) {
                throw AgeVerificationException()
            }
        }

        val type = Address.getDeliveryType()
        if (type == DeliveryZoneManager.DeliveryType.IMMEDIATE) {
            // Immediate delivery without scheduling depends on the selected city's kill switch;
            // the selected city must be set. With scheduling on, a delivery slot is needed unless
            // immediate delivery is available.
            if (Menu.getInstance().availability?.scheduling != true) {
                val city = SessionInfo.getInstance().selectedCity!!
                if (city.isKillSwitchOn) {
                    throw KillSwitchException()
                }
            } else {
                if (cart.selectedDeliverySlot == null && Menu.getInstance().availability?.immediateDelivery != true) {
                    throw NoScheduledDeliverySlotException()
                }
            }
        } else if (type == DeliveryZoneManager.DeliveryType.SHIPPING) {
            // Shipping orders need a shipping option; other delivery types skip this check.
            if (cart.selectedShippingOption == null) {
                throw NoShippingOptionException()
            }
        }
        // Android Pay counts as a payment source even when the user has no default one.
        if (ParseUser.getCurrentUser().getDefaultPaymentSource() == null    && !AndroidPay.getSelected()) {
            throw NoPaymentSourceException()
        }
        // A missing or empty number on an unverified user asks for a number. A present number that
        // is unverified asks for PIN entry. A verified user passes both checks even with an empty
        // number.
        if (ParseUser.getCurrentUser().getMobileNumber() == null || ParseUser.getCurrentUser().getMobileNumber()!!.isEmpty()) {
            if (!ParseUser.getCurrentUser().isMobileVerified()) {
                throw InvalidMobileNumberException()
            }
        }
        if (!ParseUser.getCurrentUser().isMobileVerified()) {
            throw MobileNumberNotVerifiedException()
        }
    }

    /**
     * Closes checkout as soon as any CartDidEmptyEvent arrives, since there is nothing left to
     * order.
     */
    override fun onEvent(event: Event) {
        super.onEvent(event)
        if (event is CartDidEmptyEvent) {
            finish()
        }
    }

    /**
     * Opens address entry with the same arguments and request code as addressClick, so the result
     * is handled in the same way.
     */
    fun handleNoDeliveryAddress(e: NoDeliveryAddressException) {
        startActivityForResult(
                AddressEntryActivity.newIntent(
                        this,
                        null,
                        null,
                        false,
                        addressIDToCopyFrom = Address.getDeliveryAddress(realm)?.id
                ),
                REQUEST_CODE_ADDRESS_SELECT
        )
    }

    fun handleEmptyCart(e: EmptyCartException) {
        showErrorDialog("You're cart's empty.")
    }

    fun handleRetailerClosed(e: RetailerClosedException) {
        showErrorDialog("The store's closed.")
    }

    /**
     * Unlike scheduledDeliveryClick, the gift-recipient scheduling flag is not passed here.
     */
    fun handleNoScheduledDeliverySlot(e: NoScheduledDeliverySlotException) {
        startActivity(ScheduledDeliveryActivity.newIntent(this, dismissOnSelection = true))
    }

    /**
     * After the user acknowledges the error, address entry opens so a deliverable address can be
     * chosen.
     */
    fun handleOutsideDeliveryZone(e: OutsideDeliveryZoneException) {
        AlertDialog.Builder(
                this)
                .setTitle(
                        getString(
                                R.string
                                        .outside_delivery_zone_error_title
                        )
                )
                .setMessage(
                        getString(
                                R.string
                                        .outside_delivery_zone_error_message
                        )
                )
                .setPositiveButton(R.string.ok) { dialog, which -> startActivityForResult(AddressEntryActivity.newIntent(this, null, null, false, addressIDToCopyFrom = Address.getDeliveryAddress(realm)?.id), REQUEST_CODE_ADDRESS_SELECT) }
                .create().show()
    }

    fun handleNoPaymentSource(e: NoPaymentSourceException) {
        startActivity(
                PaymentListActivity.newIntent(
                        this
                )
        )
    }

    /**
     * Shows the selected city's kill switch message, or the default string when the city or its
     * message is missing.
     */
    fun handleKillSwitch(e: KillSwitchException) {
        val city = SessionInfo.getInstance().selectedCity
        var message = city?.killSwitchMessage
        if (message == null) {
            message = getString(R.string.kill_switch_default_message)
        }
        showErrorDialog(message!!)
    }

    /**
     * Asks for a mobile number in a digits-only field, prefilled with the stored number. The typed
     * value is put on the current user under "mobile", and any exception from that is swallowed. A
     * valid number opens PIN verification; an invalid one reopens this same dialog.
     */
    fun handleInvalidMobileNumberException(e: InvalidMobileNumberException) {
        val input = EditText(this)
        input.setInputType(InputType.TYPE_CLASS_NUMBER)
        // set previous mobile number if exists
        val mobile = ParseUser.getCurrentUser().getMobileNumber()
        if (mobile != null) {
            input.setText(mobile)
        }
        AlertDialog.Builder(this)
                .setTitle(R.string.mobile_verification_dialog_title)
                .setMessage(R.string.mobile_verification_dialog_message)
                .setView(input)
                .setNegativeButton(R.string.cancel) { dialog, which -> }
                .setPositiveButton(R.string.continue_) { dialog, which ->
                    val num = input.getText().toString()
                    try {
                        ParseUser.getCurrentUser().put("mobile", num)
                    } catch (exp: Exception) {
                    }
                    // Validation runs on the typed text, so an empty entry also reopens the
                    // dialog.
                    if (num.isValidPhoneNumber()) {
                        startActivity(PinVerificationActivity.newIntent(this, num, false))
                    } else {
                        handleInvalidMobileNumberException(e)
                    }
                }
                .create().show()
    }

    fun handleMobileNumberNotVerified(e: MobileNumberNotVerifiedException) {
        val mobile = ParseUser.getCurrentUser().getMobileNumber()
        if (mobile != null) {
            // The activity is finished after opening PIN entry, not as a sign-in. With no stored
            // number nothing happens.
            startActivity(PinVerificationActivity.newIntent(this, mobileNumber = ParseUser.getCurrentUser().getMobileNumber()!!, isForSignIn = false))
            finish()
        }
    }

    fun handleTotalTooLow(e: TotalTooLowException) {
        showErrorDialog("Your total's too low.")
    }

    // shipping exceptions
    fun handleNoShippingOption(e: NoShippingOptionException) {
        // show the chooser
        shippingOptionsClick(null, null)
    }

    fun handleAgeVerificationRequired(e: AgeVerificationException) {
        showErrorDialog("Age verification is required.")
    }

    /**
     * Shows a high-volume warning, using a default message when none is given. OK proceeds with
     * the same payment branching as checkoutClick but without running the readiness checks again.
     */
    fun handleHighVolume(message: String?) {
        val msg = message ?: getString(R.string.high_volume_default_message)
        AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_access_time_black_24dp)
                .setTitle(R.string.high_volume)
                .setMessage(msg)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    if (AndroidPay.getSelected()) {
                        beginAndroidPayFlow()
                    } else {
                        actuallyCheckout()
                    }
                }
                .setNegativeButton(R.string.cancel) { dialog, which -> }
                .create()
                .show()
    }

    /**
     * Does nothing without an adapter. On success it rebuilds all rows from the reloaded cart; on
     * failure only the line items and recommendations are redrawn, which ends the loading state.
     */
    private fun refreshCartAndDisplay() {
        adapter?.let {
            it.showLineItemsAsLoading()
            cart.refresh()
                    .`as`(AutoDispose.autoDisposable(scope))
                    .subscribe(
                            { _ ->
                                it.populateRows()
                                it.notifyDataSetChanged()
                                it.refreshRecommendations()
                            },
                            { _ ->
                                it.updateLineItems()
                                it.refreshRecommendations()
                            })
        }
    }

    /**
     * Every simple error uses the fixed "Error" title with the given message and a dismiss-only OK
     * button.
     */
    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setIcon(R.drawable.ic_error_black_24dp)
                .setPositiveButton(R.string.ok) { dialog, which -> }
                .create()
                .show()
    }

    /**
     * Builds the payment cart from this activity's cart and hands it to AndroidPayActivity under
     * "extra_cart". The token comes back through REQUEST_CODE_ANDROID_PAY, and onActivityResult
     * then calls actuallyCheckout.
     */
    fun beginAndroidPayFlow() {
        try {
            // Any failure building the Android Pay cart is printed and shown in an error
            // dialog.
            val cart = AndroidPay.loadStripeCart(this, this.cart)
            val intent = Intent(this, AndroidPayActivity::class.java)
                    .putExtra("extra_cart", cart)
            startActivityForResult(intent, REQUEST_CODE_ANDROID_PAY)
        } catch (e: Exception) {
            e.printStackTrace()
            AlertDialog.Builder(this)
                    .setTitleAndMessageFromException(e, fallbackTitle = getString(R.string.error))
                    .setPositiveButton(R.string.ok) { dialog, which -> }
                    .create().show()
        }
    }
}
