/*
 * Sends the app's analytics events to a set of per-service helpers held by one shared instance,
 * and captures search analytics identifiers from HTTP responses. initialize creates every helper,
 * and until it runs each helper field is null, so every track call does nothing through its safe
 * calls. As an OkHttp interceptor, it peeks at each response body and stores the index and queryID
 * found under a top-level analytics object. Later product and checkout events fall back to these
 * stored values when the caller or the product supplies none. identify also uploads the saved push
 * token through CustomerIOProxy, bound to the caller's scope.
 */
package com.rennolix.manager

import android.app.Application
import android.content.Context
import android.util.Log
import com.parse.ParseUser
import com.rennolix.MainApplication
import com.rennolix.model.Cart
import com.rennolix.model.Category
import com.rennolix.model.IngredientOption
import com.rennolix.model.Product
import com.rennolix.model.Promo
import com.rennolix.service.CustomerIOProxy
import com.rennolix.util.getStringOrNull
import com.segment.analytics.Analytics
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import java.util.Date

class AnalyticsTracker : Interceptor {
    /**
     * Each helper is assigned only in initialize; while one is null, its calls in every method
     * below are skipped.
     */
    private var googleAdIdHelper: GoogleAdvertisingIdHelper? = null
    private var adjustHelper: AdjustHelper? = null
    private var facebookHelper: FacebookHelper? = null
    private var taplyticsHelper: TaplyticsHelper? = null
    private var segmentHelper: SegmentHelper? = null
    private var branchHelper: BranchHelper? = null
    private var appCenterHelper: AppCenterHelper? = null
    private var uxCamHelper: UXCamHelper? = null

    /**
     * These hold the last search index and query ID seen in any intercepted response. Each is
     * overwritten only by a non-null value, so an older value survives a later response that lacks
     * the key.
     */
    var algoliaIndexID: String? = null
    var algoliaQueryID: String? = null

    companion object {
        /**
         * Becomes true once initialize has built the helpers, and is never reset in this class.
         */
        var initialized = false

        /**
         * Read only by trackRegistration on success, where each non-null value is added to the
         * Registration properties.
         */
        var installCampaignName: String? = null
        var installCampaignSource: String? = null

        val tag = "AnalyticsTracker"
        /**
         * The JvmName gives the property getter a different JVM name, so it does not clash with
         * getInstance for Java callers.
         */
        @get:JvmName("instanceValue") val instance: AnalyticsTracker = AnalyticsTracker()
        @JvmStatic fun getInstance() = instance

        fun putDeviceToken(context: Context, deviceToken: String) {
            Analytics.with(context).analyticsContext.putDeviceToken(deviceToken)
        }
    }

    /**
     * Calling this again replaces every helper with a new one.
     */
    fun initialize(application: Application) {
        googleAdIdHelper = GoogleAdvertisingIdHelper(application)
        adjustHelper = AdjustHelper(application)
        facebookHelper = FacebookHelper(application)
        taplyticsHelper = TaplyticsHelper(application)
        branchHelper = BranchHelper(application)
        segmentHelper = SegmentHelper(application)
        appCenterHelper = AppCenterHelper()
        uxCamHelper = UXCamHelper()
        initialized = true
    }

    /**
     * The request proceeds first, and the body is read through peekBody so the caller still
     * receives an unconsumed body. Long.MAX_VALUE lets the peek copy the whole body.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // Any failure while reading or parsing is swallowed, so analytics capture cannot fail the
        // network call.
        try {
            val responseString = response.peekBody(Long.MAX_VALUE).string()
            parseAlgoliaAnalyticsValues(responseString)
        } catch (ignored: Throwable) {

        }
        return response
    }

    /**
     * Expects a body like {"analytics":{"index":"a","queryID":"q"}}, which sets both fields. A
     * body that is not a JSON object, or that has no analytics object, throws inside the try and
     * leaves both fields unchanged. A key for which getStringOrNull yields null leaves only that
     * field unchanged.
     */
    fun parseAlgoliaAnalyticsValues(responseString: String) {
        try {
            val jsonObject = JSONObject(responseString).getJSONObject("analytics")
            val index = jsonObject.getStringOrNull("index")
            val queryID = jsonObject.getStringOrNull("queryID")

            if (index != null) {
                algoliaIndexID = index
            }

            if (queryID != null) {
                algoliaQueryID = queryID
            }
        } catch (ignored: Throwable) {

        }
    }

    /**
     * The helpers are identified before the token upload. The upload runs only when the
     * FCMPushToken preference is non-empty, and it is disposed with the given scope. Upload errors
     * are only logged.
     */
    fun identify(context: Context, user: ParseUser, scope: ScopeProvider) {
        googleAdIdHelper?.identify(context, user)
        taplyticsHelper?.identify(user)
        segmentHelper?.identify(context, user)
        branchHelper?.identify(user)
        uxCamHelper?.identify(context, user)

        // Update user's device token if possible
        val token = MainApplication.pref().getString("FCMPushToken", "") ?: ""
        if (token.length > 0) {
            CustomerIOProxy.putDeviceToken(user.objectId, token)
                .`as`(AutoDispose.autoDisposable<Any>(scope))
                .subscribe(
                        {},
                        { e ->
                            Log.e(tag, "Error sending device token to Customer IO")
                            e.printStackTrace()
                        })
        } else {
            Log.e(tag, "Error ending device token to CustomerIO. Device Token was empty.")
        }
    }

    /**
     * Three helpers get a dedicated logout call, while two others record Logout as an ordinary
     * event.
     */
    fun onLogout(context: Context) {
        segmentHelper?.onLogout(context)
        taplyticsHelper?.onLogout()
        branchHelper?.onLogout()
        appCenterHelper?.trackEvent("Logout")
        uxCamHelper?.trackEvent("Logout")
    }

    fun trackScreenView(context: Context, screenName: String, properties: Map<String, Any?>? = null) {
        segmentHelper?.trackScreenView(context, screenName, properties)
    }

    fun trackZone(context: Context, storeID: String) {
        // Goes through trackEvent, so it reaches the same helpers as any generic event.
        trackEvent(context, "zone", hashMapOf("storeID" to storeID))
    }

    /**
     * Generic events reach four helpers; the remaining helpers are reached only by the dedicated
     * track methods below.
     */
    fun trackEvent(context: Context, eventName: String, properties: Map<String, Any?>? = null) {
        segmentHelper?.trackEvent(context, eventName, properties)

        taplyticsHelper?.trackEvent(eventName, properties)
        appCenterHelper?.trackEvent(eventName, properties)
        uxCamHelper?.trackEvent(eventName, properties)
    }

    /**
     * A failure goes through trackEvent as Registration Failed, with accountType and an optional
     * reason. A success calls the dedicated registration methods instead, then sends a
     * Registration event keyed by type rather than accountType, plus any install campaign values.
     */
    fun trackRegistration(context: Context, success: Boolean, registrationMethod: String, failureReason: String? = null) {
        if (!success) {
            val properties = hashMapOf<String, Any?>(Pair("accountType", registrationMethod))

            if (failureReason != null) {
                properties["reason"] = failureReason
            }

            trackEvent(context, "Registration Failed", properties)
        } else {
            segmentHelper?.trackRegistration(context, registrationMethod)

            taplyticsHelper?.trackRegistration(registrationMethod)
            adjustHelper?.trackRegistration()
            facebookHelper?.trackRegistration()

            val properties = hashMapOf<String, Any?>(Pair("type", registrationMethod))

            installCampaignName?.let { properties["Campaign Name"] = it }
            installCampaignSource?.let { properties["Campaign Source"] = it }

            appCenterHelper?.trackEvent("Registration", properties)
            uxCamHelper?.trackEvent("Registration", properties)
        }
    }

    fun trackLogin(context: Context, success: Boolean, accountType: String, failureReason: String? = null) {
        // Both outcomes share the accountType property, and reason is added only on failure when
        // it is given.
        val properties = hashMapOf<String, Any?>(Pair("accountType", accountType))

        if (success) {
            trackEvent(context, "Login", properties)
        } else {
            if (failureReason != null) {
                properties["reason"] = failureReason
            }
            trackEvent(context, "Login Failed", properties)
        }
    }

    fun trackShare(context: Context, shareMethod: String? = null) {
        adjustHelper?.trackShare()
        branchHelper?.trackShare(context, shareMethod)
        uxCamHelper?.trackShare(shareMethod)
    }

    fun trackProductListViewed(context: Context, category: Category, skuIDs: List<String>? = null) {
        // The category's own index takes precedence over the last parsed one.
        segmentHelper?.trackProductListViewed(context, category, skuIDs, category.algoliaAnalytics?.index ?: this.algoliaIndexID)
        branchHelper?.registerViewForBranchIndexable(context, category)

        appCenterHelper?.trackCategoryViewed(category)
        uxCamHelper?.trackProductListViewed(category, skuIDs)
    }

    fun trackProductsSearched(context: Context, query: String, numberOfResults: Int = 0) {
        segmentHelper?.trackProductsSearched(context, query)
        uxCamHelper?.trackProductsSearched(query, numberOfResults)
    }

    fun trackProductClicked(context: Context, product: Product, algoliaIndexID: String? = null, algoliaQueryID: String? = null, position: Int? = null) {
        // Passed-in values take precedence over the product's analytics, then the last parsed ones
        val tempIndexID = algoliaIndexID ?: product.algoliaAnalytics?.index ?: this.algoliaIndexID
        // Each ID resolves on its own. For example, suppose nothing is passed in, the product's
        // analytics has index p but no queryID, and the stored query ID is s. The event then gets
        // index p and query s.
        val tempQueryID = algoliaQueryID ?: product.algoliaAnalytics?.queryID ?: this.algoliaQueryID

        segmentHelper?.trackProductClicked(context, product, tempIndexID, tempQueryID, position)
        uxCamHelper?.trackProductClicked(product)
    }

    fun trackProductViewed(context: Context, product: Product, screenName: String? = null, algoliaIndexID: String? = null) {
        // Passed-in value takes precedence over the product's analytics, then the last parsed one
        val tempIndexID = algoliaIndexID ?: product.algoliaAnalytics?.index ?: this.algoliaIndexID

        segmentHelper?.trackProductViewed(context, product, tempIndexID)
        facebookHelper?.trackProductViewed(product)
        branchHelper?.registerViewForBranchIndexable(context, product)

        appCenterHelper?.trackProductViewed(product)
        uxCamHelper?.trackProductViewed(product)
    }

    /**
     * Zero or negative quantities send nothing. Unlike trackProductClicked, this takes no
     * caller-supplied IDs, only the product's analytics and then the stored values.
     */
    fun trackProductAddedToCart(context: Context, product: Product, quantity: Int = 1, groupID: String? = null) {
        if (quantity < 1) {
            return
        }
        val algoliaIndexID: String? = product.algoliaAnalytics?.index ?: this.algoliaIndexID
        val algoliaQueryID: String? = product.algoliaAnalytics?.queryID ?: this.algoliaQueryID

        segmentHelper?.trackProductAddedToCart(context, product, quantity, groupID, algoliaIndexID, algoliaQueryID)
        facebookHelper?.trackProductAddedToCart(product, quantity, groupID)
        branchHelper?.trackProductAddedToCart(product, quantity)
        uxCamHelper?.trackProductAddedToCart(product, quantity)
    }

    /**
     * Same quantity guard as for adding, but no search IDs are passed here.
     */
    fun trackProductRemovedFromCart(context: Context, product: Product, quantity: Int) {
        if (quantity < 1) {
            return
        }
        segmentHelper?.trackProductRemovedFromCart(context, product, quantity)
        uxCamHelper?.trackProductRemovedFromCart(product, quantity)
    }

    fun trackCheckoutViewed(context: Context, cart: Cart) {
        segmentHelper?.trackCheckoutViewed(context, cart)
        uxCamHelper?.trackCheckoutViewed(cart)
    }

    fun trackCheckoutStepViewed(context: Context, step: Int, cart: Cart) {
        segmentHelper?.trackCheckoutStepViewed(context, step, cart)
        uxCamHelper?.trackCheckoutStepViewed(step, cart)
    }

    /**
     * Step completion reaches only the Segment helper, while step viewed also reaches the UXCam
     * helper.
     */
    fun trackCheckoutStepCompleted(context: Context, step: Int, cart: Cart) {
        segmentHelper?.trackCheckoutStepCompleted(context, step, cart)
    }

    fun trackCheckoutStarted(context: Context, cart: Cart) {
        segmentHelper?.trackCheckoutStarted(context, cart)
        facebookHelper?.trackCheckoutStarted(cart)
        uxCamHelper?.trackCheckoutStarted(cart)
    }

    fun trackCheckoutSuccess(context: Context, cart: Cart, orderID: String?) {
        // The stored index and query IDs are passed as they are, without the per-product fallbacks
        // used in the product events.
        segmentHelper?.trackCheckoutSuccess(context, cart, orderID, algoliaIndexID, algoliaQueryID)
        adjustHelper?.trackCheckoutSuccess(cart)
        facebookHelper?.trackCheckoutSuccess(cart)
        taplyticsHelper?.trackCheckoutSuccess(cart)
        branchHelper?.trackCheckoutSuccess(orderID)

        uxCamHelper?.trackCheckoutSuccess(cart, orderID)

        // If there are collections in the order, fire the collection purchased event
        if (cart.cartItems.any { it.groupID != null }) {
            trackCollectionPurchased(context, cart, orderID)
        }
    }

    /**
     * Private, and reached only from trackCheckoutSuccess after all the order-level events have
     * been sent.
     */
    private fun trackCollectionPurchased(context: Context, cart: Cart, orderID: String?) {
        segmentHelper?.trackCollectionPurchased(context, cart, orderID)
        uxCamHelper?.trackCollectionPurchased(cart, orderID)
    }

    /**
     * The from and to options may each be null; they are passed unchanged to both helpers.
     */
    fun trackCollectionUpdated(context: Context, collection: Product, fromOption: IngredientOption?, toOption: IngredientOption?) {
        segmentHelper?.trackCollectionUpdated(context, collection, fromOption, toOption)
        uxCamHelper?.trackCollectionUpdated(collection, fromOption, toOption)
    }

    fun trackPaymentInfoEntered(context: Context) {
        segmentHelper?.trackPaymentInfoEntered(context)
        facebookHelper?.trackPaymentInfoEntered()
        uxCamHelper?.trackPaymentInfoEntered()
    }

    fun trackPromoCodeEntered(context: Context, promoCode: Promo, cart: Cart) {
        segmentHelper?.trackPromoCodeEntered(context, promoCode, cart)
        uxCamHelper?.trackPromoCodeEntered(promoCode, cart)
    }

    fun trackPromoCodeDenied(context: Context, promoCodeName: String, cart: Cart, reason: String?) {
        segmentHelper?.trackPromoCodeDenied(context, promoCodeName, cart, reason)
        uxCamHelper?.trackPromoCodeDenied(promoCodeName, cart, reason)
    }

    fun trackPromoCodeApplied(context: Context, promoCode: Promo, cart: Cart) {
        segmentHelper?.trackPromoCodeApplied(context, promoCode, cart)
        uxCamHelper?.trackPromoCodeApplied(promoCode, cart)
    }

    fun trackPromoCodeRemoved(context: Context, promoCode: Promo, cart: Cart) {
        segmentHelper?.trackPromoCodeRemoved(context, promoCode, cart)
        uxCamHelper?.trackPromoCodeRemoved(promoCode, cart)
    }

    fun trackETAViewed(context: Context, etaID: String?, timestamp: Date?) {
        segmentHelper?.trackETAViewed(context, etaID, timestamp)
        uxCamHelper?.trackETAViewed(etaID, timestamp)
    }

    fun trackCity(context: Context, city: String) {}
}
