/*
 * Starts the Adjust SDK once from the Application and sends the app's registration, share and
 * checkout events to it. The constructor must run before any track call, because it builds the
 * config, calls Adjust.onCreate and registers the lifecycle callbacks. Install attribution arrives
 * later through the listener, which copies the network and campaign into AnalyticsTracker and
 * reports an "Install Attributed" event. The track methods each build an AdjustEvent from a Token
 * constant and hand it to Adjust.trackEvent.
 */
package com.rennolix.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.parse.ParseUser
import com.rennolix.MainApplication
import com.rennolix.model.Cart
import com.rennolix.util.RennolixUtil
import com.rennolix.util.getNumberOfPurchases

class AdjustHelper(application: Application) {
    init {
        val environment = AdjustConfig.ENVIRONMENT_PRODUCTION

        val config = AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", environment)
        config.setLogLevel(LogLevel.INFO)
        // With buffering on, events are held and sent in batches rather than one request per
        // event.
        config.setEventBufferingEnabled(true)
        // The SDK's start is delayed by 5.5 seconds.
        config.setDelayStart(5.5)
        // Only non-null attribution fields go into the campaign map. For example, network "X" with
        // no campaign gives {source: X}, and installCampaignName keeps its earlier value.
        config.setOnAttributionChangedListener { attribution ->
            val properties = HashMap<String, Any>()
            properties["provider"] = "Adjust"

            val campaign = HashMap<String, Any>()
            if (attribution.network != null) {
                campaign["source"] = attribution.network
                AnalyticsTracker.installCampaignSource = attribution.network
            }
            if (attribution.campaign != null) {
                campaign["name"] = attribution.campaign
                AnalyticsTracker.installCampaignName = attribution.campaign
            }
            if (attribution.adgroup != null) {
                campaign["ad_group"] = attribution.adgroup
            }
            if (attribution.creative != null) {
                campaign["ad_creative"] = attribution.creative
            }

            properties["campaign"] = campaign

            AnalyticsTracker.getInstance().trackEvent(MainApplication.getContext(), "Install Attributed", properties)
        }

        Adjust.onCreate(config)
        // Adjust's session tracking relies on onResume and onPause for every activity, which these
        // callbacks supply.
        application.registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    private class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(p0: Activity, p1: Bundle?) {
        }

        override fun onActivityStarted(p0: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityDestroyed(p0: Activity) {
        }

        override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
        }

        override fun onActivityStopped(p0: Activity) {
        }
    }

    /**
     * If reading either id throws, any parameter already added is kept and the event is still
     * sent.
     */
    fun trackRegistration() {
        val event = AdjustEvent(Token.REGISTRATION)
        try {
            event.addCallbackParameter("parse_id", ParseUser.getCurrentUser().objectId)
            event.addCallbackParameter("udid", RennolixUtil.getUdid())
        } catch (exception: Exception) {
        }
        Adjust.trackEvent(event)
    }

    fun trackShare() {
        Adjust.trackEvent(AdjustEvent(Token.SHARE))
    }

    /**
     * Revenue is cart.total in USD, and the same order id is put on both events when given. The
     * purchase count is read after the checkout event is queued; only a count of 0 adds the
     * FIRST_PURCHASE event, which carries the same revenue.
     */
    fun trackCheckoutSuccess(cart: Cart, orderID: String? = null) {
        val event = AdjustEvent(Token.CHECKOUT_SUCCESS)
        event.setRevenue(cart.total.toDouble(), "USD")
        if (orderID != null) {
            event.setOrderId(orderID)
        }
        Adjust.trackEvent(event)

        val user = ParseUser.getCurrentUser()
        if (user.getNumberOfPurchases() == 0) {
            val firstPurchaseEvent = AdjustEvent(Token.FIRST_PURCHASE)
            firstPurchaseEvent.setRevenue(cart.total.toDouble(), "USD")
            if (orderID != null) {
                firstPurchaseEvent.setOrderId(orderID)
            }
            Adjust.trackEvent(firstPurchaseEvent)
        }
    }

    /**
     * Event tokens passed to AdjustEvent, one per tracked action.
     */
    class Token {
        companion object {
            val REGISTRATION = "YOUR_REGISTRATION_EVENT_TOKEN"
            val CHECKOUT_SUCCESS = "YOUR_CHECKOUT_SUCCESS_EVENT_TOKEN"
            val SHARE = "YOUR_SHARE_EVENT_TOKEN"
            val FIRST_PURCHASE = "YOUR_FIRST_PURCHASE_EVENT_TOKEN"
        }
    }

    companion object {
        val tag = "AdjustHelper"
    }
}
