/*
 * Takes a signed-in user from authentication to the main menu, keeping all of its state in static
 * companion fields. A fresh sign-in or a resumed session first checks the Parse user's profile.
 * Profile failures send the user to registration or PIN verification, and a fresh sign-in also
 * rejects underage users and may first pass through the location-permission screen.
 * beginAppSession then either enters straight away with a stored delivery address, or chains
 * session info, zone maps, an order refresh and a location lookup to pick a nearby saved address,
 * falling back to manual address entry. enterAppWithDeliveryAddress loads menu, cart and gift data
 * before it starts the main menu and any pending deeplink. Retry counters, the pending permission
 * callback and the invalid-token guard are shared fields, and logout clears local addresses and
 * orders before returning to sign-in.
 */
package com.rennolix.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.parse.ParseACL
import com.parse.ParseInstallation
import com.parse.ParseUser
import com.rennolix.MainApplication
import com.rennolix.R
import com.rennolix.activity.AddressEntryActivity
import com.rennolix.activity.BaseActivity
import com.rennolix.activity.LocationMapActivity
import com.rennolix.activity.LocationPermissionActivity
import com.rennolix.activity.MainMenuActivity
import com.rennolix.activity.PinVerificationActivity
import com.rennolix.activity.RateAndTipActivity
import com.rennolix.activity.RegistrationProfileActivity
import com.rennolix.activity.SignInOptionsActivity
import com.rennolix.model.Address
import com.rennolix.model.Cart
import com.rennolix.model.GiftInfo
import com.rennolix.model.GiftInvite
import com.rennolix.model.Menu
import com.rennolix.model.None
import com.rennolix.model.Order
import com.rennolix.model.Product
import com.rennolix.model.SessionInfo
import com.rennolix.model.getCodeToAutoSelect
import com.rennolix.model.response.GiftInviteInfo
import com.rennolix.service.RennolixCloud
import com.rennolix.util.DeeplinkHandler
import com.rennolix.util.MissingRequiredUserPropertyException
import com.rennolix.util.MobileNumberNotVerifiedException
import com.rennolix.util.ParseRennolixUtil
import com.rennolix.util.RennolixUtil
import com.rennolix.util.getBirthdayDate
import com.rennolix.util.getFacebookID
import com.rennolix.util.getMobileNumber
import com.rennolix.util.isUnderage
import com.rennolix.util.isUserLoggedIn
import com.rennolix.util.setNumberOfPurchases
import com.rennolix.util.verifyProfileCompleteness
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.nlopez.smartlocation.SmartLocation
import io.nlopez.smartlocation.rx.ObservableFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import kotlin.math.pow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Has no instance members: every field and method lives in the companion object, so this state is
 * process-wide and shared by every activity that calls in.
 */
class UserSessionManager {

    companion object {
        /**
         * Always false, so the filter step in enterAppWithDeliveryAddress takes the skip branch
         * and emits false, which the final log reports as "Skipped".
         */
        private val shouldGetFiltersAtStartup = false
        val tag = "UserSessionManager"
        /**
         * Holds a deeplink until the main menu has been started, when handlePendingDeeplink runs
         * it and clears it. The generated setter is renamed so the explicit setPendingDeeplinkUri
         * below does not clash with it on the JVM.
         */
        @set:JvmName("pendingDeeplinkUriValue") var pendingDeeplinkUri: Uri? = null
        @JvmStatic fun setPendingDeeplinkUri(uri: Uri?) { pendingDeeplinkUri = uri }

        /**
         * Incremented on every beginAppSession call and reset to 0 on success or when the failure
         * dialog is retried; the error handler uses it both for the backoff delay and to stop
         * after the fourth attempt.
         */
        var beginAppSessionAttemps = 0
        /**
         * Counts immediate retries of enterAppWithDeliveryAddress; reset on successful entry and
         * when the failure dialog's retry is pressed.
         */
        var enterAppAttempts = 0

        /**
         * The single callback waiting for LocationPermissionActivity to finish; onEvent runs it
         * once and then clears it.
         */
        var permissionsCompletion: (() -> Unit)? = null
        /**
         * Read by userDidSignIn to decide whether to report a registration to analytics; the
         * setter is renamed for the same JVM clash reason as pendingDeeplinkUri.
         */
        @set:JvmName("registrationValue") var isRegistration = false
        @JvmStatic fun setRegistration(registration: Boolean) { isRegistration = registration }
        /**
         * Cleared when a resumed session starts and set only once the main menu activity has been
         * launched.
         */
        var madeItIntoApp = false

        /**
         * Makes onInvalidParseSessionToken act only on its first call; userDidSignIn clears it so
         * a later session can be logged out again.
         */
        private var didGetInvalidParseSessionTokenException = false

        /**
         * Fresh sign-in: validates the profile, blocks underage users, links the installation,
         * refreshes the cart ID, then begins the session once location permission is settled.
         */
        fun userDidSignIn(activity: AppCompatActivity) {
            try {
                // Reset first, so an invalid-token report during this new session triggers logout
                // again.
                didGetInvalidParseSessionTokenException = false
                val parseUser = ParseUser.getCurrentUser()
                // When this throws one of the two exceptions caught below, the remaining sign-in
                // steps are skipped and the user is routed to registration or PIN verification
                // instead.
                parseUser.verifyProfileCompleteness(true)
                // A user without a stored birthday skips the age check.
                parseUser.getBirthdayDate()?.let {
                    if (it.isUnderage()) {
                        AlertDialog.Builder(activity)
                                .setTitle(R.string.sign_in_error_underage_dialog_title)
                                .setMessage(R.string.sign_in_error_underage_dialog_message)
                                .setPositiveButton(R.string.ok)
                                { _, _ -> }
                                .create().show()
                        // Logout runs in the background while the dialog is showing; the early
                        // return keeps an underage user from being identified, linked to the
                        // installation or taken into the app.
                        ParseUser.logOutInBackground {
                            // NOOP
                        }
                        (activity as? BaseActivity)?.dismissFullScreenLoadingView()
                        return
                    }
                }
                // Runs only for users who passed both the profile and age checks.
                AnalyticsTracker.instance.identify(activity.applicationContext, parseUser, AndroidLifecycleScopeProvider.from(activity))
                // Linking the device installation to the user is saved in the background, so
                // sign-in does not wait for the network.
                val installation = ParseInstallation.getCurrentInstallation()
                installation.put("owner", parseUser)
                installation.saveInBackground()

                // Clears any gift invite state left over from a previous session before the new
                // user's session starts.
                GiftInvite.activeInviteProperties = null

                // The registration is labelled "Email" unless the user has a Facebook ID.
                if (isRegistration) {
                    AnalyticsTracker.instance.trackRegistration(MainApplication.context,
                            true,
                            if (ParseUser.getCurrentUser().getFacebookID().isNullOrEmpty()) "Email" else "Facebook")
                }
                Cart.refreshCartID()
                // beginAppSession runs right away if permission is already granted; otherwise it
                // runs after the permission screen posts its finished event.
                goThroughPermissionsFlow(activity) {
                    beginAppSession(activity)
                }
            }
            catch (e: MissingRequiredUserPropertyException) {
                Log.d(tag, "user missing property: ${e.missingProperty}")
                val intent = RegistrationProfileActivity.newIntent(activity)
                // Clear-task flags make the registration screen the only activity, so Back cannot
                // return to the sign-in flow.
                intent.flags = (FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
            }
            catch (e: MobileNumberNotVerifiedException) {
                // Prompt the user to verify their mobile number with a PIN
                val parseUser = ParseUser.getCurrentUser()
                val phoneNumber = parseUser.getMobileNumber()!!
                val intent = PinVerificationActivity.newIntent(activity, phoneNumber, true)
                intent.flags = (FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
            }
        }

        /**
         * Resumed session: it has no underage check and no installation link, goes straight to
         * beginAppSession without the permission flow, and only logs any unexpected exception.
         */
        fun userBeganSignedIn(activity: AppCompatActivity) {
            // Cleared up front so the flag stays false until enterAppWithDeliveryAddress launches
            // the main menu.
            madeItIntoApp = false
            try {
                val parseUser = ParseUser.getCurrentUser()
                // Call this to verify that all required fields are set in a customer user.
                //  This will throw exceptions if the user has trouble with any of their required fields.
                parseUser.verifyProfileCompleteness()
                AnalyticsTracker.instance.identify(activity, parseUser,
                        AndroidLifecycleScopeProvider.from(activity))
                beginAppSession(activity)
            }
            catch (e: MissingRequiredUserPropertyException) {
                val intent = RegistrationProfileActivity.newIntent(activity)
                intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
            }
            catch (e: MobileNumberNotVerifiedException) {
                val parseUser = ParseUser.getCurrentUser()
                val phoneNumber = parseUser.getMobileNumber()!!
                val intent = PinVerificationActivity.newIntent(activity, phoneNumber, true)
                intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
            }
            catch (e: Exception) {
                // Any other failure is only logged, which leaves the user on the current screen.
                Log.e(tag, "Error in userBeganSignedIn")
                e.printStackTrace()
            }
        }

        //region Permissions methods

        fun goThroughPermissionsFlow(activity: Activity, completion: (() -> Unit)?) {
            // When permission is already held, the completion runs synchronously before this
            // method returns.
            if (RennolixUtil.hasLocationPermission(MainApplication.context)) {
                completion?.invoke()
            }
            else {
                // Only one completion is kept, so a second call before the permission screen
                // finishes replaces the first.
                permissionsCompletion = completion
                // Registering the companion object makes onEvent a subscriber; the isRegistered
                // check avoids EventBus's exception on double registration.
                if (!EventBus.getDefault().isRegistered(this)) { EventBus.getDefault().register(this) }
                activity.startActivity(LocationPermissionActivity.newIntent(activity))
            }
        }

        /**
         * Delivered on the main thread. It runs the stored completion, clears it and unregisters,
         * so later permission events are ignored until the flow is started again.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(@Suppress("UNUSED_PARAMETER") event: LocationPermissionActivity.LocationPermissionFinishedEvent) {
            permissionsCompletion?.invoke()
            permissionsCompletion = null
            EventBus.getDefault().unregister(this)
        }

        //endregion

        fun beginAppSession(activity: AppCompatActivity) {
            // The count already includes this call when the error handler computes the delay: the
            // first failure waits 2^1 s, the third waits 8 s and the fourth shows the dialog.
            beginAppSessionAttemps++
            val mainUser = ParseUser.getCurrentUser()
            if (mainUser != null) {
                // The public-read ACL is set on the in-memory user only; this method does not save
                // it.
                val acl = ParseACL(ParseUser.getCurrentUser())
                acl.publicReadAccess = true
                mainUser.acl = acl
            }
            MainApplication.pref().edit {
                // A current user is required here: the !! throws NullPointerException if there is
                // none.
                putString("userId", ParseUser.getCurrentUser()!!.objectId)
                putString("userToken", ParseUser.getCurrentUser().sessionToken)
            }
            (activity as? BaseActivity)?.showFullScreenLoadingView()
            Log.d(tag, "beginAppSession")
            // Step 0: Check Google Play services
            val availabilityInstance = GoogleApiAvailability.getInstance()
            // An unavailable Play Services result does not stop the session. It only shows the
            // resolution dialog or logs, and resultCode later decides whether a device location is
            // requested.
            val resultCode = availabilityInstance.isGooglePlayServicesAvailable(activity)
            if (resultCode != ConnectionResult.SUCCESS) {
                if (availabilityInstance.isUserResolvableError(resultCode)) {
                    availabilityInstance.getErrorDialog(activity, resultCode, 1).show()
                    Log.e(tag, "Google Play Services unavailable, but the user can do something about it.")
                }
                else {
                    Log.e(tag, "Google Play Services unavailable. This app will not work.")
                }
            }
            else {
                Log.d(tag, "Google Play Services are available.")
            }

            // Step 0: Check if there's a valid, active delivery address already
            val realm = Realm.getDefaultInstance()
            val deliveryAddress = Address.getDeliveryAddress(realm)
            // A stored delivery address skips all session-info and location steps;
            // enterAppWithDeliveryAddress opens its own Realm, so this one can be closed right
            // after the call.
            if (deliveryAddress != null) {
                enterAppWithDeliveryAddress(deliveryAddress, activity)
                realm.close()
                return
            }

            Log.d(tag, "Getting session info...")

            // Each step below is a flatMap, so any error aborts the rest and goes to the error
            // handler's backoff; false results from the map loads are only logged.
            SessionInfo.refresh()
                // Step X: Get deliverable zone map data
                .flatMap {
                    Log.d(tag, "Got session info")
                    Log.d(tag, "Loading delivery map data...")
                    // The purchase count falls back to 0 when the session info has no user info.
                    mainUser?.setNumberOfPurchases(it.userInfo?.orderCount ?: 0)
                    // Loads the shipping zone first; the delivery zone is loaded in the next step
                    // from SessionInfo.instance.
                    DeliveryZoneManager.instance.loadShippingMapData(it.shippingZone)
                }
                // Step X: Get dispatchable zone map data
                .flatMap {
                    if (it) { Log.d(tag, "Loaded delivery map data") }
                    else { Log.d(tag, "Error loading delivery map data") }
                    Log.d(tag, "Loading shiping map data...")
                    DeliveryZoneManager.instance.loadMapData(SessionInfo.instance.deliveryZone)
                }
                // Step X: Get active order
                .flatMap {
                    if (it) { Log.d(tag, "Loaded shipping map data") }
                    else { Log.d(tag, "Error loading shipipng map data") }
                    // Either branch swallows network errors with a fallback item, so the emitted
                    // value is a String or a List, which the next step tells apart only for
                    // logging.
                    val activeOrder = Order.getActiveOrder(realm)
                    if (activeOrder != null) {
                        Log.d(tag, "Checking on active order...")
                        RennolixCloud.Rx.refreshOrder(activeOrder.id!!, false).onErrorReturnItem("")
                    } else {
                        Log.d(tag, "Getting latest orders...")
                        RennolixCloud.Rx.getLatestOrders().onErrorReturnItem(arrayListOf())
                    }
                }
                // Step X: CHeck last order
                .flatMap {
                    when (it) {
                        is String -> { Log.d(tag, "Finished checking active order") }
                        is List<*> -> { Log.d(tag, "Finished getting latest orders") }
                    }
                    Log.d(tag, "Checking location permission...")
                    Observable.just(RennolixUtil.hasLocationPermission(MainApplication.context))
                }
                // Step X: Get default address
                .flatMap {
                    // A device location is tried only when permission is granted and Play Services
                    // reported SUCCESS. The last known location is used when present; otherwise a
                    // one-shot fix runs on a new thread and emits on the main thread, cast to Any
                    // so both branches share a type.
                    return@flatMap if (it && resultCode == ConnectionResult.SUCCESS) {
                        Log.d(tag, "Location permission has been granted")

                        // Step X: Select closest address if possible
                        Log.d(tag, "Getting location...")
                        SmartLocation.with(activity)
                                .location()
                                .lastLocation?.let { location ->
                                Observable.just(location as Any)
                            } ?:
                        ObservableFactory.from(
                                SmartLocation.with(activity)
                                        .location()
                                        .oneFix())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                    }
                    else {
                        // Emits None so the next step takes its no-location path.
                        Log.d(tag, "Location permission denied")
                        Observable.just(None() as Any)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                    }
                }.flatMap {
                    // Emits either a Location or a None
                    (it as? Location)?.takeIf { it.provider != "Rennolix.Timeout" }?.let { location ->
                        Address.getObservableAddressClosestTo(location, realm)
                    } ?:
                            let {
                                // Reached for None, for a non-Location value, or for a location
                                // whose provider is "Rennolix.Timeout"; in each case Address.none
                                // is emitted.
                                Log.d(tag, "Didn't get a location, so we can't find a nearby saved address.")
                                Observable.just(Address.none).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                            }
                }
                .doOnDispose { realm.close() }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe({
                    // Success resets the backoff counter before either entry path runs.
                    beginAppSessionAttemps = 0
                    // Address.none is the marker for no nearby saved address.
                    if (it != Address.none) {
                        Log.d(tag, "Found nearby saved address: $it")
                        enterAppWithDeliveryAddress(it, activity)
                    } else {
                        Log.d(tag, "Didn't find a nearby saved address.")
                        // The address screen starts first and a delivered, non-shipping active
                        // order then opens RateAndTipActivity on top of it.
                        beginManualAddressSelection(activity)
                        Order.getActiveOrder(realm)?.takeIf { it.currentStatus == Order.ORDER_STATUS_DELIVERED && !it.isShipping }?.let {
                            activity.startActivity(RateAndTipActivity.newIntent(activity, it.id!!))
                        }
                    }
                    realm.close()
                    try {
                        // Runs after navigation has started. An auto-selectable promo is applied
                        // to the cart with its own Realm, and failures are only logged.
                        RennolixCloud.getPromoCodes { _, _, data ->
                            data.getCodeToAutoSelect()?.let {
                                val promoRealm = Realm.getDefaultInstance()
                                Cart.instance
                                        .applyPromo(it, promoRealm)
                                        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                                        .subscribe({
                                            Log.d(tag, "Auto-applied promo")
                                        }, { Log.e(tag, "Error auto-applying promo: $it") })
                                promoRealm.close()
                            }
                        }
                    }
                    catch (e: Exception) { Log.e(tag, "Error applying promo code: $e") }
                }, {
                    realm.close()
                    Log.e(tag, "Oh no.  $it")
                    // Backoff example: attempts 1, 2 and 3 fail and are retried after 2000, 4000
                    // and 8000 ms; when attempt 4 fails, the failure is tracked and the dialog is
                    // shown.
                    if (beginAppSessionAttemps < 4) {
                        Handler().postDelayed({ beginAppSession(activity) }, (2.0.pow(beginAppSessionAttemps) * 1000).toLong())
                    } else {
                        AnalyticsTracker.instance.trackEvent(activity, "Session Failed", hashMapOf("reason" to (it.message ?: "")))
                        // The dialog's retry restarts from a zeroed counter, so it gets the full
                        // backoff sequence again.
                        showStartupFailureDialog(activity) {
                            beginAppSessionAttemps = 0
                            beginAppSession(activity)
                        }
                    }
                })
        }

        /**
         * Closes the loading view and offers to try again. Showing a dialog for a destroyed
         * activity fails, so the failure dialog is only shown while the activity is alive.
         */
        private fun showStartupFailureDialog(activity: AppCompatActivity, retry: () -> Unit) {
            (activity as? BaseActivity)?.dismissFullScreenLoadingView(true)
            if (!activity.isDestroyed) {
                AlertDialog.Builder(activity)
                        .setTitle(R.string.startup_failure_dialog_title)
                        .setMessage(R.string.startup_failure_dialog_message)
                        .setPositiveButton(R.string.startup_failure_dialog_button) { _, _ -> retry() }
                        .create().show()
            }
        }

        /**
         * Loads the menu, cart and gift data for the given address, then replaces the task with
         * the main menu; failures retry immediately up to three times before the dialog is shown.
         */
        fun enterAppWithDeliveryAddress(deliveryAddress: Address, activity: AppCompatActivity) {
            Log.d(tag, "Entering app with delivery address: $deliveryAddress")
            Address.setDeliveryAddress(deliveryAddress)

            // The address's location, when present, is stored as the last known location.
            deliveryAddress.location?.let { ParseRennolixUtil.SaveLastLocation(it) }

            // The popup needs a non-empty cart and a changed store. Example: 2 items, old store
            // "A", new store "B" gives true, while the same store gives false. oldStoreId is read
            // before Menu.refresh replaces the store.
            var showAddressChangePopup = Cart.instance.count > 0
            val oldStoreId = Menu.getInstance().store?.storeId

            val realm = Realm.getDefaultInstance()
            Log.d(tag, "Getting menu...")

            Menu.refresh()
                .flatMap {
                    // A missing zone, store ID or selected city throws inside flatMap, which
                    // RxJava turns into an error for the retry handler below.
                    val zone = it.store?.zone!!.toInt()
                    SessionInfo.instance.selectCityForZone(
                            AndroidLifecycleScopeProvider.from(activity), zone)
                    val storeId = it.store?.storeId!!
                    AnalyticsTracker.instance.trackZone(activity, storeId)
                    val city = SessionInfo.instance.selectedCity?.name ?: kotlin.error("No selectedCity or selectedCity.name in SessionInfo instance.")
                    // Next, deliveryType is set to SHIPPING for a shipping store and demoted to
                    // INVALID if it was SHIPPING and the store no longer ships; any other type is
                    // left unchanged.
                    AnalyticsTracker.instance.trackCity(activity, city)
                    // Check for address type
                    if (it.store!!.shipping) {
                        // Shipping address
                        Address.deliveryType = DeliveryZoneManager.DeliveryType.SHIPPING
                    } else if (Address.deliveryType == DeliveryZoneManager.DeliveryType.SHIPPING) {
                        // No longer providing shipping in their zone!
                        Address.deliveryType = DeliveryZoneManager.DeliveryType.INVALID
                    }
                    Log.d(tag, "Getting top picks...")
                    // Top picks failures, whether thrown at once or emitted by the stream, become
                    // an empty list so entry continues.
                    try { Menu.getTopPicks().onErrorReturnItem(arrayListOf()) }
                    catch (e: Exception) {
                        Log.e(tag, "Error getting top picks: $e")
                        Observable.just(arrayListOf<Product>())
                    }
                }
                .flatMap {
                    Log.d(tag, "Got ${it.size} top picks.")
                    Log.d(tag, "Refreshing cart...")
                    // Unlike top picks, a cart refresh error is not caught and sends the chain to
                    // the retry handler.
                    Cart.instance.refresh()
                }
                .flatMap {
                    Log.d(tag, "Refreshed cart")
                    // Shipping options are refreshed only for SHIPPING addresses; otherwise the
                    // step just emits false.
                    when (Address.deliveryType) {
                        DeliveryZoneManager.DeliveryType.SHIPPING -> Cart.instance.refreshShippingOptions()
                        else -> Observable.just(false)
                    }
                }
                .flatMap {
                    // Gift invite info and the missing-product update both fall back to empty
                    // values on error, so they never block entry.
                    GiftInvite.getGiftInviteInfo(AndroidLifecycleScopeProvider.from(activity)).onErrorReturnItem(GiftInviteInfo())
                }
                .flatMap {
                    GiftInvite.updateGiftInvitesWithMissingProductsRemotely(AndroidLifecycleScopeProvider.from(activity)).onErrorReturnItem(arrayListOf())
                }
                .flatMap {
                    when (shouldGetFiltersAtStartup) {
                        // Load filters for each category; only the combined emission is used
                        true -> Menu.getInstance().menu.map {
                            Log.d(tag, "Getting filters for ${it.name}...")
                            it.loadFilters().onErrorReturnItem(it)
                        }.let {
                            // combineLatest emits true only after every category's filter load has
                            // emitted at least once.
                            Observable.combineLatest(it, { true })
                        }
                        // Otherwise skip loading filters
                        false -> {
                            Log.d(tag, "Skipping getting filters...")
                            Observable.just(false)
                        }
                    }
                }
                .doOnDispose { realm.close() }
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe({
                    Log.d(tag, (if (it) { "Completed" } else { "Skipped" }) + " getting filters")
                    Log.d(tag, "Starting Main Menu Activity")

                    enterAppAttempts = 0
                    // The store's ID after the refresh decides whether the address-change popup is
                    // still needed.
                    val newStoreId = Menu.getInstance().store!!.storeId
                    showAddressChangePopup = showAddressChangePopup && newStoreId != oldStoreId
                    val mainActivityIntent = MainMenuActivity.newIntent(activity, showAddressChangePopup)
                    mainActivityIntent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(mainActivityIntent)
                    // Set only after the main menu activity has been started.
                    madeItIntoApp = true
                    // Runs after the main menu starts, so the deeplink's screen opens above it.
                    handlePendingDeeplink(activity)
                    // If starting the screen from the activity throws, the application context is
                    // used instead.
                    Order.getActiveOrder(realm)?.takeIf { it.currentStatus == Order.ORDER_STATUS_DELIVERED && !it.isShipping }?.let {
                        try { activity.startActivity(RateAndTipActivity.newIntent(activity, it.id!!)) }
                        catch (e: Exception) {
                            MainApplication.context.startActivity(RateAndTipActivity.newIntent(MainApplication.context, it.id!!))
                        }
                    }
                    realm.close()
                }, {
                    Log.e(tag, "enterAppWithDeliveryAddress() error: $it message: ${it.message}")
                    it.printStackTrace()

                    realm.close()

                    // Up to three immediate retries with no delay, so four attempts in all. The
                    // counter resets when the app is entered or the failure dialog is retried.
                    if (enterAppAttempts < 3) {
                        enterAppAttempts++
                        enterAppWithDeliveryAddress(deliveryAddress, activity)
                    } else {
                        // The dialog's retry zeroes the counter, giving four more attempts with
                        // the same address.
                        showStartupFailureDialog(activity) {
                            enterAppAttempts = 0
                            enterAppWithDeliveryAddress(deliveryAddress, activity)
                        }
                    }
                })
        }

        /**
         * The caller owns the Realm, which must be open. All saved addresses and every stored
         * order are deleted in one transaction before the delivery address and gift info are
         * cleared.
         */
        fun onLogout(context: Context, realm: Realm, intentToShow: Intent? = null) {
            // Clear all addresses and orders
            realm.executeTransaction {
                Address.clearAllUserAddresses(it)
                it.where(Order::class.java).findAll().deleteAllFromRealm()
            }

            AnalyticsTracker.instance.onLogout(context)
            // Then clear the selected address
            Address.setDeliveryAddress(null)

            // Then return to sign in screen
            GiftInfo.instance.clear()
            // A caller-supplied intent is started as given, with its flags unchanged; only the
            // default sign-in intent gets the clear-task flags.
            val onLogoutIntent = intentToShow ?: SignInOptionsActivity.newIntent(context).apply { flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK }
            context.startActivity(onLogoutIntent)
        }

        /**
         * Acts only on the first report after a sign-in: it logs the user out, wipes local data
         * and returns to the sign-in options screen.
         */
        fun onInvalidParseSessionToken(sessionToken: String? = null) {
            if (didGetInvalidParseSessionTokenException) { return }

            didGetInvalidParseSessionTokenException = true

            val context = MainApplication.context

            AnalyticsTracker.instance.trackEvent(context, "Invalid Parse Session Token", hashMapOf("token" to (sessionToken ?: "")))

            // The intent is built before logOutInBackground, so isUserLoggedIn reflects the user
            // as they were before logout.
            val intent = SignInOptionsActivity.newIntent(context, ParseUser.getCurrentUser().isUserLoggedIn())

            intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK

            ParseUser.logOutInBackground {
                // The callback opens its own Realm for onLogout and closes it right after.
                Realm.getDefaultInstance().apply {
                    onLogout(context, this, intent)
                    close()
                }
            }
        }

        //region Address entry

        private fun beginManualAddressSelection(activity: Activity) {
            // Clear-task flags make the address screen the only activity.
            val intentToGoToNext = getIntentForAddressSelection(activity)

            intentToGoToNext.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK

            activity.startActivity(intentToGoToNext)
        }

        /**
         * Without fine-location permission, manual entry is opened and selects the address when it
         * finishes; with permission, the map screen is shown.
         */
        private fun getIntentForAddressSelection(activity: Activity): Intent
            = if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        AddressEntryActivity.newIntent(activity, selectAddressOnFinish = true)
    else
    {
        LocationMapActivity.newIntent(activity)
    }

        private fun handlePendingDeeplink(activity: Activity) {
            // Does nothing when no deeplink is pending.
            val uri = pendingDeeplinkUri ?: return
            DeeplinkHandler(activity).withURI(uri).handle()
            // Cleared after handling, so each deeplink runs at most once.
            pendingDeeplinkUri = null
        }

        //endregion
    }
}
