/*
 * Holds the session data that Gson decodes from the order service's session call, and keeps the
 * current copy in a shared companion instance. refresh fetches a new session on a new thread,
 * replaces the saved addresses in the default Realm in one transaction, and swaps the shared
 * instance. It then passes the delivery zone to DeliveryZoneManager and emits on the main thread.
 * selectCityForZone picks a city by zone number and, when a copy URL exists, loads copy text for
 * it asynchronously within the caller's scope. showInAppMessage shows at most the first in-app
 * message, and only once per SessionInfo object.
 */
package com.rennolix.model

import android.content.Context
import android.util.Log
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.DeliveryZoneManager
import com.rennolix.service.API
import com.rennolix.view.InAppMessageDialogView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmList

open class SessionInfo {

    @Expose @SerializedName("in_app_message") var inAppMessages: ArrayList<InAppMessage>? = null
    @Expose @SerializedName("user") var userInfo: UserInfo? = null
    @Expose @SerializedName("cities") var cities: List<CityInfo> = ArrayList()
    @Expose @SerializedName("copy") var copyURL: String? = null
    @Expose @SerializedName("delivery_zone") var deliveryZone: DeliveryZoneInfo? = null
    @Expose @SerializedName("shipping_zone") var shippingZone: DeliveryZoneInfo? = null
    /**
     * Has no Gson annotations; in this code only selectCityForZone sets it.
     */
    var selectedCity: CityInfo? = null
    /**
     * Set by showInAppMessage, so this object never opens a second dialog.
     */
    var inAppMessageHasBeenShownThisSession: Boolean = false

    /**
     * The copy result arrives later on the main thread and is written to whichever city is
     * selected then. That city may be an earlier selection if no city matched the zone.
     */
    fun selectCityForZone(scope: ScopeProvider, zone: Int) {
        // Keeps the current selection when no city matches the zone
        cities.find { zone == it.zone }?.let { selectedCity = it }
        // Without a copy URL no request is made, and the selected city's copyInfo stays as it was.
        copyURL?.let { nonNullCopyURL ->
            API.menuService!!.copyInfo(nonNullCopyURL)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scope))
                    .subscribe({selectedCityCopyInfo ->
                        selectedCity?.copyInfo = selectedCityCopyInfo
                    }, {error ->
                        Log.e(tag, error.toString())
                        // On failure the selected city is left with no copy info rather than a
                        // stale one.
                        selectedCity?.copyInfo = null
                    })
        }
    }

    class CityInfo {
        @Expose @SerializedName("zone") var zone: Int = 0
        @Expose @SerializedName("name") var name: String? = null
        @Expose @SerializedName("state") var state: String? = null
        @Expose @SerializedName("menu_images") var menuImages: List<MenuImage>? = null
        @Expose @SerializedName("delivery_fee") var deliveryFee: Double = 0.0
        @Expose @SerializedName("android_required_update_link") var requiredUpdateLink: String? = null
        @Expose @SerializedName("high_volume") var isHighVolume: Boolean = false
        @Expose @SerializedName("high_volume_message") var highVolumeMessage: String? = null
        @Expose @SerializedName("kill_switch") var isKillSwitchOn: Boolean = false
        @Expose @SerializedName("kill_switch_message") var killSwitchMessage: String? = null
        /**
         * Keys missing from the JSON keep these initial values, because Gson builds the object
         * through its no-argument constructor.
         */
        @Expose @SerializedName("phone_courier") var phoneNumberCourier: String = "+15555550100"
        @Expose @SerializedName("phone_customer_support") var phoneNumberCustomerSupport: String = "+15555550101"
        /**
         * Not mapped from JSON; selectCityForZone fills it in.
         */
        var copyInfo: CopyInfo? = null
    }

    class DeliveryZoneInfo {
        @Expose @SerializedName("name") var name: String? = null
        @Expose @SerializedName("url") var url: String? = null
    }

    class MenuImage: Featurable {
        @Expose @SerializedName("image") var imageURL: String? = null
        @Expose @SerializedName("link") var linkURL: String? = null

        override fun getFeaturableImageURL(): String? = imageURL
        override fun getFeaturableLinkURL(): String? = linkURL
    }

    class UserInfo {
        @Expose @SerializedName("order_count") var orderCount: Int = 0
        /**
         * refresh copies this list into Realm after clearing the addresses already stored there.
         */
        @Expose @SerializedName("saved_addresses") var savedAddresses: RealmList<Address> = RealmList()
    }

    class CopyInfo {
        @Expose @SerializedName("share") var shareCopy: ShareCopy = ShareCopy()
        @Expose @SerializedName("legal") var legalInfo: LegalInfo? = null
    }

    class LegalInfo {
        @Expose @SerializedName("checkoutAlertHeader") var checkoutDialogTitle: String? = null
        @Expose @SerializedName("checkoutAlertText") var checkoutDialogMessage: String? = null
        @Expose @SerializedName("checkoutInfoText") var checkoutInfoText: String? = null
        @Expose @SerializedName("stores") var stores: List<String> = ArrayList()
    }

    class ShareCopy {
        @Expose @SerializedName("referralCopy2") var shareOnscreenReferral: String? = null
        @Expose @SerializedName("socialTitle") var shareSocialTitle: String? = null
        @Expose @SerializedName("socialDescription") var shareSocialDescription: String? = null
        @Expose @SerializedName("emailSubject2") var shareSubjectEmail: String? = null
        @Expose @SerializedName("emailBody2") var shareBodyEmail: String? = null
        @Expose @SerializedName("smsBody2") var shareBodySMS: String? = null
        @Expose @SerializedName("twitterBody2") var shareBodyTwitter: String? = null
        @Expose @SerializedName("facebookBody2") var shareBodyFacebook: String? = null
        @Expose @SerializedName("socialImageURL") var shareImageURL: String? = null
    }

    /**
     * Only the first message is considered, so later entries are never shown by this method. Two
     * checks must both pass: the message's own viewed state and this object's flag.
     */
    fun showInAppMessage(context: Context) {
        (inAppMessages?.firstOrNull())?.apply {
            if (!hasBeenViewed() && !inAppMessageHasBeenShownThisSession) {
                // Both marks are set before show(), so a repeated call while the dialog is open
                // finds them already set.
                markAsViewed()

                inAppMessageHasBeenShownThisSession = true
                InAppMessageDialogView.dialog(this, context).show()
                AnalyticsTracker.instance.trackEvent(context,"In-App Message Displayed", trackingProperties())
            }
        }
    }

    /**
     * The session payload is wrapped under the "success" key, and refresh unwraps it from here.
     */
    class SessionInfoResponse {
        @Expose @SerializedName("success") var body: SessionInfo? = null
    }

    companion object {
        val tag = SessionInfo::class.java.simpleName

        /**
         * The getter is renamed for the JVM because the default getter name would clash with the
         * explicit getInstance below.
         */
        @get:JvmName("instanceValue") var instance: SessionInfo = SessionInfo()
        @JvmStatic fun getInstance() = instance

        fun refresh(): Observable<SessionInfo> {
            return API.orderService!!.session()
                    .subscribeOn(Schedulers.newThread())
                    .flatMap {
                        // A response without "success" throws here, and RxJava turns the exception
                        // into an onError for subscribers.
                        val sessionInfo = it.body!!

                        Realm.getDefaultInstance()?.apply {
                            // The finally closes this Realm even if the transaction throws;
                            // executeTransaction rolls back before rethrowing.
                            try {
                                executeTransaction {
                                    // Clearing first means addresses missing from the new session
                                    // do not remain stored.
                                    Address.clearAllUserAddresses(it)
                                    // A session without a user block throws here, which also rolls
                                    // back the clear above.
                                    it.copyToRealmOrUpdate(sessionInfo.userInfo!!.savedAddresses)
                                }
                            } finally {
                                close()
                            }
                        }

                        // The shared instance is replaced only after the Realm write succeeds.
                        // This runs on the background thread, not the main thread.
                        instance = sessionInfo
                        // Map loading starts on the same background thread, before observeOn
                        // switches threads.
                        DeliveryZoneManager.instance.loadMapData(instance.deliveryZone)
                        Observable.just(sessionInfo)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
