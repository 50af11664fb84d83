/*
 * Lets the user pick a delivery address on a map, either by following their device location, by
 * dragging the map under a fixed centre, or by choosing a geocoded search suggestion. Each time
 * the camera settles, the map centre is reverse geocoded, and the resulting address ID becomes the
 * highlighted address. Setting that ID updates the search text and switches the confirm button,
 * banner and delivery-locations button to match the delivery type of the address's coordinates.
 * The selection mode and the flag for whether the map has been touched decide whether a camera
 * stop may replace the current pick. Confirming, or getting a result back from address entry,
 * stores the delivery address and hands off to the session manager.
 */
package com.rennolix.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.arlib.floatingsearchview.FloatingSearchView
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.google.android.material.button.MaterialButton
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.Polygon
import com.mapbox.mapboxsdk.annotations.PolygonOptions
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.exceptions.MapboxConfigurationException
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.rennolix.MainApplication
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.DeliveryZoneManager
import com.rennolix.manager.UserSessionManager
import com.rennolix.model.Address
import com.rennolix.model.AddressSearchSuggestion
import com.rennolix.model.DeliveryZonesUpdateEvent
import com.rennolix.model.Event
import com.rennolix.model.GiftInfo
import com.rennolix.model.Menu
import com.rennolix.service.AddressGeocoder
import com.rennolix.util.setHTMLText
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import kotlinx.android.synthetic.main.activity_location_map.*

class LocationMapActivity : BaseActivity(), MapboxMap.OnCameraIdleListener {

    override var screenName: String = "Map"
    // The most recent device fix. It biases forward geocoding and is the target for recentring; it
    // stays null until a last known location has been read.
    private var lastLocation: Location? = null
    // Only the ID is stored. The setter looks the address up again in realm, so a null, empty or
    // unknown ID falls back to the views for immediate delivery. Because the setter touches the
    // buttons found in onCreate, it must not run before those lookups.
    private var highlightedAddressID: String? = null
        set(value) {
            field = value
            // For example, an ID that realm cannot find leaves address null, so the views for
            // immediate delivery are shown rather than an error.
            val address = if (value.isNullOrEmpty()) {
                null
            } else {
                Address.getAddressWithID(value!!, realm)
            }

            // For a known address, the delivery type comes from DeliveryZoneManager classifying
            // the address's stored coordinates.
            if (address != null) {
                floatingSearchView.setSearchText(address.streetAddress)
                showViewsForDeliveryType(DeliveryZoneManager.getInstance().deliveryTypeForLatLng(address.location!!.toMapboxLatLng()))
            } else {
                showViewsForDeliveryType(DeliveryZoneManager.DeliveryType.IMMEDIATE)
            }
        }

    // A view over highlightedAddressID that is read again from realm on every access. Assigning it
    // stores only the ID, so the setter above runs with all its view updates.
    var highlightedAddress: Address?
        get() {
            if (highlightedAddressID.isNullOrEmpty()) {
                return null
            }

            return Address.getAddressWithID(highlightedAddressID!!, realm)
        }
        set(value) {
            highlightedAddressID = value?.id
        }

    lateinit var geocoder: AddressGeocoder
    private lateinit var fabMyLocation: View
    private lateinit var buttonDeliveryLocations: Button
    private lateinit var buttonConfirm: MaterialButton

    // FOLLOW_USER_LOCATION keeps the camera tracking the device, and MANUAL_SELECTION leaves the
    // camera where the user put it.
    enum class SelectionMode {
        FOLLOW_USER_LOCATION,
        MANUAL_SELECTION
    }
    // Counts the calls to centerMapOnLatLng. The first call jumps the camera and every later call
    // animates it.
    private var numberOfTimesCentered = 0
    // Changing the mode also switches the camera mode of the location component. Before the map is
    // ready, map is null, so only the field is stored.
    var mode = SelectionMode.FOLLOW_USER_LOCATION
        set(aMode) {
            when (aMode) {
                SelectionMode.FOLLOW_USER_LOCATION -> {
                    map?.locationComponent?.cameraMode = CameraMode.TRACKING
                }
                SelectionMode.MANUAL_SELECTION -> {
                    map?.locationComponent?.cameraMode = CameraMode.NONE
                }
            }
            field = aMode
        }

    // Set once the map view's async callback delivers the map. It stays null when no map view
    // could be created, and every use goes through a null check.
    var map: MapboxMap? = null
    // Overlay polygons already added to the map, kept so that drawPolygons can remove them before
    // drawing new ones.
    val polygons = ArrayList<Polygon>()
    // True until a drag or fling happens, and set back to true when a suggestion is picked. While
    // it is true and an address is highlighted, camera stops do not reverse geocode, so moving the
    // camera by code does not replace the user's pick.
    var mapHasntEvenBeenTouchedYetChill = true
    // Created in code rather than taken from the layout, and null when the map SDK has no instance
    // or its configuration fails.
    private var mapView: MapView? = null

    companion object {
        /**
         * When true, confirming refreshes the menu and then opens address details. When false,
         * confirming enters the app straight away.
         */
        val SHOULD_GET_DETAILS_AFTER_PIN: Boolean = false
        val tag: String = "LocationMapActivity"

        /**
         * The zoom used for every camera centring in this screen.
         */
        val defaultZoomLevel: Double = 18.0

        /**
         * The request codes tell onActivityResult which launched screen is returning. Home, work
         * and details share one handler there.
         */
        val REQUEST_CODE_VOICE_SEARCH: Int = 3012
        val REQUEST_CODE_ADD_HOME: Int = 3013
        val REQUEST_CODE_ADD_WORK: Int = 3014
        val REQUEST_CODE_ADDRESS_DETAILS: Int = 3015

        fun newIntent(context: Context): Intent {
            return Intent(context, LocationMapActivity::class.java)
        }

    }

    // The drawer shows this item only once a delivery address has been stored.
    override fun shouldShowSendARoundInDrawer(): Boolean {
        return Address.getDeliveryAddress(realm) != null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_map)
        // The scope ties geocoding and menu subscriptions to this activity's lifecycle, so their
        // callbacks are disposed with it.
        scope = AndroidLifecycleScopeProvider.from(this)

        // The map view is added at index 0 of the root view group, so it is drawn behind every
        // view from the layout.
        val rootView: View? = findViewById<View>(android.R.id.content).rootView
        if (rootView is ViewGroup) {
            rootView.let {
                if (Mapbox.hasInstance()) {
                    try {
                        // It is built with the application context. A configuration exception is
                        // reported to analytics and leaves mapView null, so the lifecycle
                        // forwarding and getMapAsync calls below all do nothing.
                        mapView = MapView(MainApplication.getContext())
                        it.addView(mapView, 0)
                    } catch (e: MapboxConfigurationException) {
                        val dict = mutableMapOf<String, String>(
                                "ScreenName" to "LocationMapActivity",
                                "Method" to "onCreate"
                        )

                        AnalyticsTracker.getInstance().trackEvent(this, "MapboxConfigurationException", dict)
                        e.printStackTrace()
                    }
                }
            }
        }

        // These lookups must come before highlightedAddress is first assigned below, because its
        // setter changes these buttons' text and visibility.
        buttonDeliveryLocations = findViewById(R.id.buttonDeliveryLocations)
        buttonDeliveryLocations.setOnClickListener(this::onViewDeliveryLocationsClick)

        fabMyLocation = findViewById(R.id.fabMyLocation)
        fabMyLocation.setOnClickListener(this::onMyLocationClick)

        buttonConfirm = findViewById(R.id.buttonConfirm)
        buttonConfirm.setOnClickListener(this::onConfirmClick)

        geocoder = AddressGeocoder(this)

        addDrawer()

        // A stored delivery address starts the screen in manual mode with that address
        // highlighted. Without one, the camera follows the user.
        val deliveryAddress = Address.getDeliveryAddress(realm)
        if (deliveryAddress != null) {
            mode = SelectionMode.MANUAL_SELECTION
            highlightedAddress = deliveryAddress
            floatingSearchView.setSearchText(deliveryAddress.streetAddress!!)
        } else {
            mode = SelectionMode.FOLLOW_USER_LOCATION
        }

        // The map view needs onCreate before getMapAsync and needs every lifecycle callback
        // forwarded afterwards.
        mapView?.onCreate(savedInstanceState)
        mapView?.getMapAsync(OnMapReadyCallback { aMap: MapboxMap ->
            map = aMap
            // The location component needs a loaded style, so location setup waits for the style
            // callback.
            map?.setStyle(Style.Builder().fromUrl(resources.getString(R.string.style_mapbox)), Style.OnStyleLoaded { style: Style ->
                initMapLocation()
            })
            // Every camera stop goes to onCameraIdle, which decides whether to reverse geocode the
            // new centre.
            map?.addOnCameraIdleListener(this)
            // Only moves that the API reports as gesture-driven switch to manual mode. Camera
            // moves made by code leave the mode alone.
            map?.addOnCameraMoveStartedListener { reason ->
                if (reason == MapboxMap.OnCameraMoveStartedListener.REASON_API_GESTURE) {
                    mode = SelectionMode.MANUAL_SELECTION
                }
                // The listener is typed to return Unit, so the lambda ends with it explicitly.
                Unit
            }
            // A drag switches to manual mode and marks the map as touched, which lets later camera
            // stops re-geocode even while an address is highlighted.
            map?.addOnMoveListener(object : MapboxMap.OnMoveListener {
                override fun onMove(detector: MoveGestureDetector) {
                    mode = SelectionMode.MANUAL_SELECTION
                    mapHasntEvenBeenTouchedYetChill = false
                }

                override fun onMoveBegin(detector: MoveGestureDetector) {

                }

                override fun onMoveEnd(detector: MoveGestureDetector) {

                }
            })
            // A fling counts as touching the map, the same as a drag.
            map?.addOnFlingListener {
                mode = SelectionMode.MANUAL_SELECTION
                mapHasntEvenBeenTouchedYetChill = false
            }
            // Rotation is turned off again in initMapLocation, after the style loads.
            map?.uiSettings?.isRotateGesturesEnabled = false
            // The first draw uses the zones known now. onResume and DeliveryZonesUpdateEvent
            // redraw them later.
            drawPolygons(DeliveryZoneManager.getInstance().deliveryPolygons)
        })

        floatingSearchView.setQueryTextColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))

        // The hamburger in the search bar and the drawer are kept in sync both ways. The
        // isDrawerOpen checks stop each from re-triggering the other through onDrawerOpened and
        // onDrawerClosed.
        floatingSearchView.setOnLeftMenuClickListener(object : FloatingSearchView.OnLeftMenuClickListener {
            override fun onMenuOpened() {
                drawer?.let {
                    if (!it.isDrawerOpen) {
                        it.openDrawer()
                    }
                }
            }

            override fun onMenuClosed() {
                drawer?.let {
                    if (it.isDrawerOpen) {
                        it.closeDrawer()
                    }
                }
            }
        })
        // With the bar focused and the query empty, the default suggestions are shown. Otherwise,
        // an unfocused bar or an unchanged query ends here, so only real edits start a geocode.
        floatingSearchView.setOnQueryChangeListener { oldQuery: String, newQuery: String? ->
            if (floatingSearchView.isSearchBarFocused) {
                if (newQuery.isNullOrEmpty()) {
                    floatingSearchView.swapSuggestions(AddressSearchSuggestion.defaultSuggestions())
                    return@setOnQueryChangeListener
                }
            }

            if (!floatingSearchView.isSearchBarFocused || oldQuery == newQuery) {
                return@setOnQueryChangeListener
            }

            // The progress indicator is hidden in both the success and the error callback.
            floatingSearchView.showProgress()

            // The bias point is set only when both the map and a device fix exist. Otherwise,
            // geocoding runs without one.
            var searchBiasLatLng: LatLng? = null
            if (map != null && lastLocation != null) {
                searchBiasLatLng = LatLng(lastLocation!!.latitude, lastLocation!!.longitude)
            }

            // newQuery cannot be null or empty here while the bar is focused, because the empty
            // case returned above.
            geocoder.geocode(newQuery!!, searchBiasLatLng)
                    .`as`(AutoDispose.autoDisposable(scope))
                    .subscribe({ geocodedAddressIDs: List<String> ->
                        val newSuggestions = ArrayList<SearchSuggestion>()
                        // The geocoder returns address IDs, not addresses. Each one becomes a
                        // suggestion, and the manual-entry item is always appended last.
                        newSuggestions.addAll(geocodedAddressIDs.map { AddressSearchSuggestion(it) })
                        newSuggestions.add(AddressSearchSuggestion.manualEntry)

                        // Focus may be lost before the results arrive. In that case they are
                        // dropped, so the cleared list is not filled again.
                        if (floatingSearchView.isSearchBarFocused) {
                            floatingSearchView.swapSuggestions(newSuggestions)
                        }

                        floatingSearchView.hideProgress()
                    }, { error: Throwable? ->
                        floatingSearchView.hideProgress()
                    })
        }

        // Losing focus puts back the text of the highlighted address, or null if there is none,
        // and empties the list. Gaining focus shows the default suggestions.
        floatingSearchView.setOnFocusChangeListener(object : FloatingSearchView.OnFocusChangeListener {
            override fun onFocusCleared() {
                floatingSearchView.setSearchText(highlightedAddress?.streetAddress)
                // Animate focus cleared results out
                floatingSearchView.swapSuggestions(ArrayList())
            }

            override fun onFocus() {
                // Animate ResultsList back into view
                floatingSearchView.swapSuggestions(AddressSearchSuggestion.defaultSuggestions())
            }
        })

        // Suggestions with an address ID are drawn from the realm address. The fixed home, work
        // and manual-entry items use their own icon and body text.
        floatingSearchView.setOnBindSuggestionCallback { v: View, leftIcon: ImageView, text: TextView, item: SearchSuggestion, position: Int ->
            if (item is AddressSearchSuggestion) {
                val theItem = item as AddressSearchSuggestion

                text.setTextColor(ResourcesCompat.getColor(resources, R.color.colorPrimary, null))
                // A failed lookup is turned into null, so that row is left as the view already had
                // it.
                if (!theItem.addressID.isNullOrEmpty()) {
                    val address: Address? = try {
                        Address.getAddressWithID(theItem.addressID!!, realm)
                    } catch (exception: Exception) {
                        null
                    }

                    if (address != null) {
                        leftIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, address.iconDrawableID, null))

                        // The label strings get true when the suggestion has no display string and
                        // false when it has one. The bottom label is wrapped in small tags for the
                        // HTML text.
                        var bodyText = ""
                        if (theItem.displayString.isNullOrEmpty()) {
                            bodyText = address.getTopLabelString(true)
                        } else {
                            bodyText = address.getTopLabelString(false)
                        }
                        bodyText += "<br><small>"
                        if (theItem.displayString.isNullOrEmpty()) {
                            bodyText += address.getBottomLabelString(true)
                        } else {
                            bodyText += address.getBottomLabelString(false)
                        }
                        bodyText += "</small>"

                        var streetAddress = bodyText
                        // Bolds the first match of the query, ignoring case, and puts in the query
                        // as typed. For example, the query "main" on "12 Main St" gives "12
                        // <b>main</b> St".
                        streetAddress = streetAddress.replaceFirst(floatingSearchView.query, "<b>" + floatingSearchView.query + "</b>", true)

                        text.setHTMLText(streetAddress)
                    }
                } else {
                    if (item == AddressSearchSuggestion.addHome) {
                        leftIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, Address.iconDrawableForResidence(), null))
                        text.text = theItem.body
                    } else if (item == AddressSearchSuggestion.addWork) {
                        leftIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, Address.iconDrawableForBusiness(), null))
                        text.text = theItem.body
                    } else if (item == AddressSearchSuggestion.manualEntry) {
                        leftIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, Address.iconDrawableForDefault(), null))
                        text.text = theItem.body
                    }
                }
            }
        }

        // Picking an address resets the touched flag and enters manual mode before centring. The
        // camera stop that follows therefore keeps this address instead of reverse geocoding the
        // centre.
        floatingSearchView.setOnSearchListener(object : FloatingSearchView.OnSearchListener {
            override fun onSuggestionClicked(searchSuggestion: SearchSuggestion) {
                if (searchSuggestion is AddressSearchSuggestion) {
                    val theItem = searchSuggestion as AddressSearchSuggestion

                    if (!theItem.addressID.isNullOrEmpty()) {
                        mapHasntEvenBeenTouchedYetChill = true
                        mode = SelectionMode.MANUAL_SELECTION
                            val address = Address.getAddressWithID(theItem!!.addressID!!, realm)
                            if (address != null) {
                                highlightedAddress = address
                                centerMapOnLatLng(address.location!!.toMapboxLatLng())
                            }
                    } else {
                        // Home and work wait for a result, which onActivityResult turns into the
                        // delivery address. Manual entry is started without a result code.
                        if (searchSuggestion == AddressSearchSuggestion.addHome) {
                            // Launch AddressEntryActivity
                            startActivityForResult(AddressEntryActivity.newIntent(
                                    this@LocationMapActivity,
                                    null,
                                    Address.SPECIAL_CASE_HOME),
                                    REQUEST_CODE_ADD_HOME)
                        } else if (searchSuggestion == AddressSearchSuggestion.addWork) {
                            // Launch AddressEntryActivity
                            startActivityForResult(AddressEntryActivity.newIntent(
                                    this@LocationMapActivity,
                                    null,
                                    Address.SPECIAL_CASE_WORK),
                                    REQUEST_CODE_ADD_WORK)
                        } else if (searchSuggestion == AddressSearchSuggestion.manualEntry) {
                            // Launch AddressEntryActivity
                            startActivity(AddressEntryActivity.newIntent(
                                    this@LocationMapActivity,
                                    null,
                                    null,
                                    false,
                                    null,
                                    true))

                        }
                    }
                }
            }

            override fun onSearchAction(currentQuery: String?) {

            }
        })
        // Only the voice menu item has a handler here.
        floatingSearchView.setOnMenuItemClickListener { item: MenuItem ->
            if (item.itemId == R.id.locationMapMenuItemVoice) {
                startVoiceRecognition()
            }
        }

        // The location button starts at zero scale and grows to full size after a 250 ms delay.
        with(fabMyLocation){
            scaleX = 0f
            scaleY = 0f
            animate().scaleY(1f).scaleX(1f).startDelay = 250
        }
    }

    // The annotation suppresses lint's permission warning. A missing permission is still caught
    // below as a SecurityException.
    @SuppressWarnings("MissingPermission")
    private fun initMapLocation() {
        try {
            val customLocationComponentOptions = LocationComponentOptions.builder(this)
                    .accuracyAlpha(.15f)
                    .build()

            // map and its style are both non-null here, because this runs from the style-loaded
            // callback.
            val locationComponentActivationOptions = LocationComponentActivationOptions
                    .builder(this, map!!.style!!)
                    .locationComponentOptions(customLocationComponentOptions)
                    .build()

            val component = this.map?.locationComponent
            component?.activateLocationComponent(locationComponentActivationOptions)
            component?.isLocationComponentEnabled = true
            component?.renderMode = RenderMode.COMPASS
            // The top padding moves the camera's centre point 50 pixels down in the map view.
            map?.setPadding(0, 50, 0, 0)
            map?.uiSettings?.isRotateGesturesEnabled = false
        } catch (ex: SecurityException) {
            Log.e("PERMISSION_EXCEPTION", "PERMISSION_NOT_GRANTED")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // This runs whether activation succeeded or threw.
        afterLocationInit()
    }

    // A highlighted address wins over the device location. With neither, the camera stays where it
    // is.
    private fun afterLocationInit() {
        if (highlightedAddress != null) {
            // The 500 ms delay runs the centring only after the map has finished its first layout
            // work.
            Handler().postDelayed({
                centerMapOnLatLng(highlightedAddress!!.location!!.toMapboxLatLng())
            }, 500)
        } else {
            var location: Location? = null
            try {
                location = map?.locationComponent?.lastKnownLocation
                lastLocation = location
            } catch (ex: SecurityException) {
                ex.printStackTrace()
            }

            // Jumping here does not change numberOfTimesCentered, so the centerMapOnLocation call
            // that follows is still the first centring and also jumps rather than animates.
            if (location != null) {
                val latLng = LatLng(location.latitude, location.longitude)
                map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoomLevel))
            }

            if (lastLocation != null) {
                centerMapOnLocation(lastLocation!!)
            }
        }
    }

    // The lifecycle forwarding below keeps the map view in step with the activity. Each call does
    // nothing when no map view was created.
    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()

        // Zones may have changed while the screen was hidden, so they are redrawn each time it
        // resumes.
        drawPolygons(DeliveryZoneManager.getInstance().deliveryPolygons)
        drawer?.deselect()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

    // A device with no speech recognizer only gets a log entry, and the search bar is left
    // unchanged.
    private fun startVoiceRecognition() {
        val intent2 = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent2.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent2.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_prompt))
        try {
            startActivityForResult(intent2, REQUEST_CODE_VOICE_SEARCH)
        } catch (exception: ActivityNotFoundException) {
            Log.e(tag, "No installed application to handle voice recognition")
        }
    }

    // The base class gets the result first, then the request code picks the handling here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_CODE_VOICE_SEARCH -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first recognition result is used. Focusing the bar before setting
                    // the text lets the query listener treat it as a real edit and geocode it.
                    val results = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if (results != null && results.size > 0) {
                        floatingSearchView.setSearchFocused(true)
                        floatingSearchView.setSearchText(results[0])
                    }
                }
            }
            // Address entry returns the saved address ID. That address becomes the highlighted one
            // and is entered in the same order onConfirmClick uses: clear gift info, store the
            // delivery address, show loading, enter the app.
            REQUEST_CODE_ADD_HOME,
            REQUEST_CODE_ADD_WORK,
            REQUEST_CODE_ADDRESS_DETAILS -> {
                if (resultCode == Activity.RESULT_OK) {
                    val resultID = data?.getStringExtra(AddressEntryActivity.EXTRA_RESULT_ADDRESS_ID)

                    if (!resultID.isNullOrEmpty()) {
                        val address = Address.getAddressWithID(resultID!!, realm)
                        if (address != null) {
                            highlightedAddress = address
                            GiftInfo.getInstance().clear()
                            Address.setDeliveryAddress(highlightedAddress)
                            showFullScreenLoadingView(true)
                            UserSessionManager.enterAppWithDeliveryAddress(highlightedAddress!!, this)
                        }
                    }
                }
            }
        }
    }

    // These two overrides are the other half of the hamburger-to-drawer sync set up in onCreate.
    override fun onDrawerClosed(v: View) {
        super.onDrawerClosed(v)
        floatingSearchView.closeMenu(true)
    }

    override fun onDrawerOpened(v: View) {
        super.onDrawerOpened(v)
        floatingSearchView.openMenu(true)
    }

    // When clearing search focus reports false, back falls through to the default handling.
    override fun onBackPressed() {
        if (!floatingSearchView.setSearchFocused(false)) {
            super.onBackPressed()
        }
    }

    // A zone update redraws the overlay with the new polygons, replacing what was drawn before.
    override fun onEvent(event: Event) {
        super.onEvent(event)
        if (event is DeliveryZonesUpdateEvent) {
            drawPolygons(event.deliveryZone.deliveryPolygons)
        }
    }

    //region Confirm Button
    fun showViewsForDeliveryType(deliveryType: DeliveryZoneManager.DeliveryType) {
        // The outside-zone text appears only for INVALID, and the shipping banner only for
        // SHIPPING. The delivery-locations button is hidden only for IMMEDIATE, and its text is
        // left as it was in that case.
        when (deliveryType) {
            DeliveryZoneManager.DeliveryType.INVALID -> {
                findViewById<TextView>(R.id.textViewOutsideDeliveryZone).visibility = View.VISIBLE
                buttonDeliveryLocations.visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewShippingBanner).visibility = View.GONE
                buttonConfirm.setText(R.string.map_confirm_button_invalid)
                buttonDeliveryLocations.setText(R.string.view_delivery_locations)
            }
            DeliveryZoneManager.DeliveryType.IMMEDIATE -> {
                findViewById<TextView>(R.id.textViewOutsideDeliveryZone).visibility = View.GONE
                buttonDeliveryLocations.visibility = View.GONE
                findViewById<TextView>(R.id.textViewShippingBanner).visibility = View.GONE
                buttonConfirm.setText(R.string.map_confirm_button_immediate)
            }
            DeliveryZoneManager.DeliveryType.SHIPPING -> {
                findViewById<TextView>(R.id.textViewOutsideDeliveryZone).visibility = View.GONE
                buttonDeliveryLocations.visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewShippingBanner).visibility = View.VISIBLE
                buttonConfirm.setText(R.string.map_confirm_button_shipping)
                buttonDeliveryLocations.setText(R.string.shipping_pin_button)
            }
        }
    }

    // With no address highlighted, the tap does nothing.
    fun onConfirmClick(v: View) {
        if (highlightedAddress == null) {
            return
        }

        // Either way, gift info is cleared and the delivery address is stored before the loading
        // view is shown. In the details path, the details screen opens whether the menu refresh
        // succeeds or fails.
        if (SHOULD_GET_DETAILS_AFTER_PIN) {
            GiftInfo.getInstance().clear()
            Address.setDeliveryAddress(highlightedAddress)
            showFullScreenLoadingView(true)

            Menu.refresh()
                    .`as`(AutoDispose.autoDisposable(scope))
                    .subscribe({ menu: Menu ->
                        // Navigate to AddressEntryActivity
                        startActivityForResult(AddressEntryActivity.newIntent(
                                this@LocationMapActivity,
                                highlightedAddressID,
                                null,
                                false,
                                null),
                                REQUEST_CODE_ADDRESS_DETAILS)

                        dismissFullScreenLoadingView(true)
                    },
                            { error: Throwable ->
                                // Navigate to AddressEntryActivity
                                startActivityForResult(AddressEntryActivity.newIntent(
                                        this@LocationMapActivity,
                                        highlightedAddressID,
                                        null,
                                        false,
                                        null),
                                        REQUEST_CODE_ADDRESS_DETAILS)

                                dismissFullScreenLoadingView(true)
                            })
        } else {
            // The session manager takes over from here. The loading view stays up until it moves
            // on.
            GiftInfo.getInstance().clear()
            Address.setDeliveryAddress(highlightedAddress)
            showFullScreenLoadingView(true)
            UserSessionManager.enterAppWithDeliveryAddress(highlightedAddress!!, this)
        }
    }

    // The check is made again at tap time against the highlighted address's coordinates, not
    // against the button's current visibility.
    fun onViewDeliveryLocationsClick(v: View) {
        // The page opens wherever the button shows: outside every delivery zone and in a shipping zone.
        if (this.highlightedAddress != null && DeliveryZoneManager.getInstance().deliveryTypeForLatLng(this.highlightedAddress!!.location!!.toMapboxLatLng()) != DeliveryZoneManager.DeliveryType.IMMEDIATE) {
            val webpage = Uri.parse("https://delivery.example/cities/")
            if (webpage != null) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = webpage
                startActivity(intent)
            }
        }
    }
    //endregion

    //region Draw Polygon
    private fun drawPolygons(polygons: List<List<LatLng>>) {
        // Before the map is ready nothing is drawn. The onMapReady callback makes the first draw.
        if (map == null) {
            return
        }
        // Each overlay added earlier is taken off the map before the new one is added, so repeated
        // redraws do not stack shading.
        for (polygon in this.polygons) {
            map!!.removePolygon(polygon)
        }

        // Cover the whole world and cut the delivery zones out as holes
        val options: PolygonOptions = PolygonOptions()
                .add(LatLng(88.0, -178.0))
                .add(LatLng(88.0, 178.0))
                .add(LatLng(-88.0, 178.0))
                .add(LatLng(-88.0, -178.0))
                .addAllHoles(polygons)
                .fillColor(ResourcesCompat.getColor(resources, R.color.rennolix_mapFillColor, null))
                .alpha(.75f)
        // A single polygon covers nearly the whole globe, from latitude 88 to -88 and longitude
        // -178 to 178, with each delivery zone as a hole. The area outside the zones is shaded and
        // the zones stay clear.
        val polygon = map!!.addPolygon(options)
        this.polygons.add(polygon)
    }
    //endregion

    //region OnCenterMap
    private fun geocodeCurrentMapCenter() {
        // Returns early when the map or its camera target is missing.
        val latLng: LatLng = map?.cameraPosition?.target ?: return

        floatingSearchView.showProgress()

        // Reverse geocoding returns address IDs. Only the first one is used, and it is highlighted
        // through the setter, which updates the search text and the delivery views.
        geocoder.reverseGeocode(latLng)
                .`as`(AutoDispose.autoDisposable(scope))
                .subscribe({ geocodedAddressIDs: List<String> ->
                    try {
                        // An empty ID list makes first() throw. The catch below swallows that, so
                        // the previous highlight stays and the progress indicator is still hidden.
                        val address = Address.getAddressWithID(geocodedAddressIDs.first()!!, realm)
                        if (address != null) {
                            highlightedAddress = address
                        }
                    } catch (ex: Exception) {
                    }

                    floatingSearchView.hideProgress()
                }, { error: Throwable? ->
                    floatingSearchView.hideProgress()

                    Log.e(tag, error!!.message.toString())
                })
    }

    // Recentring on the user switches back to following mode. The reverse geocode runs when the
    // camera move finishes or is cancelled.
    fun onMyLocationClick(v: View) {
        mode = SelectionMode.FOLLOW_USER_LOCATION

        try {
            // When there is no new fix, the previous value is kept, so the button can still
            // recentre on the last known position.
            lastLocation = map?.locationComponent?.lastKnownLocation ?: lastLocation
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        lastLocation?.let { centerMapOnLocation(it) { geocodeCurrentMapCenter() } }
    }

    // With no address highlighted, every camera stop geocodes the centre. With one highlighted,
    // only a stop in manual mode after the user has dragged or flung the map replaces it.
    override fun onCameraIdle() {
        if (!this.highlightedAddressID.isNullOrEmpty()) {
            if (mode != SelectionMode.MANUAL_SELECTION) {
                return
            }

            if (mapHasntEvenBeenTouchedYetChill) {
                return
            }
        }

        geocodeCurrentMapCenter()
    }

    //region Center Map
    fun centerMapOnLatLng(latLng: LatLng, callback: (() -> Unit)? = null) {
        // Nothing happens before the map exists, and the counter does not advance then.
        map?.let {
            // For example, the first call (count 0) jumps straight to the point, and the second
            // call (count 1) animates there. The callback runs on finish or cancel in both cases.
            if (numberOfTimesCentered == 0) {
                it.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoomLevel), object : MapboxMap.CancelableCallback {
                    override fun onFinish() {
                        callback?.invoke()
                    }

                    override fun onCancel() {
                        callback?.invoke()
                    }
                })
            } else {
                it.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoomLevel), object : MapboxMap.CancelableCallback {
                    override fun onFinish() {
                        callback?.invoke()
                    }

                    override fun onCancel() {
                        callback?.invoke()
                    }
                })
            }
            numberOfTimesCentered++
        }
    }

    // Converts the device fix to map coordinates and centres at the default zoom.
    fun centerMapOnLocation(location: Location, callback: (() -> Unit)? = null) {
        centerMapOnLatLng(LatLng(location.latitude, location.longitude), callback)
    }
    //endregion
}
