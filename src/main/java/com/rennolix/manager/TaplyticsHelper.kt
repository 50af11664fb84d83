/*
 * Wraps the Taplytics SDK, starting it when constructed so later calls go to a running client.
 * identify turns a ParseUser into attributes, adding gender and avatar only when present and
 * non-empty. Events and revenue take key-value maps, which are turned into a JSONObject through
 * Gson. Registration adds install campaign fields when known, and checkout reuses the Segment cart
 * properties.
 */
package com.rennolix.manager

import android.app.Application
import com.google.gson.Gson
import com.parse.ParseUser
import com.rennolix.model.Cart
import com.rennolix.util.getAvatarURL
import com.rennolix.util.getFullName
import com.segment.analytics.Properties
import com.taplytics.sdk.Taplytics
import org.json.JSONObject

/**
 * Handles all interactions with Taplytics
 */
class TaplyticsHelper(application: Application) {
    init {
        Taplytics.startTaplytics(application,"YOUR_TAPLYTICS_API_KEY")
    }

    fun identify(user: ParseUser) {
        val json = JSONObject()
        json.put("email", user.email)
        json.put("username", user.username)
        json.put("name", user.getFullName())

        val gender: String? = user.getString("gender")
        if (gender != null && gender.isNotEmpty()) {
            json.put("gender", gender)
        }
        val avatarURL: String? = user.getAvatarURL(true)
        if (avatarURL != null && avatarURL.isNotEmpty()) {
            json.put("avatarUrl", avatarURL)
        }
        Taplytics.setUserAttributes(json)
    }

    fun onLogout() {
        Taplytics.resetAppUser {  }
    }

    /**
     * With no properties the two-argument logEvent is used; the number defaults to 0.
     */
    fun trackEvent(eventName: String, properties: Map<String,Any?>? = null, number: Number = 0) {
        if (properties != null) {
            Taplytics.logEvent(eventName, number, mapToJSONObject(properties))
        } else {
            Taplytics.logEvent(eventName, number)
        }
    }

    fun trackRegistration(registrationMethod: String) {
        val attributes: HashMap<String, Any> = hashMapOf("accountType" to registrationMethod)
        // Campaign name and source are added only when AnalyticsTracker has a non-null value for
        // them.
        AnalyticsTracker.installCampaignName?.let { attributes["Campaign Name"] = it }
        AnalyticsTracker.installCampaignSource?.let { attributes["Campaign Source"] = it }
        trackEvent("Registration", attributes)
    }

    fun trackCheckoutSuccess(cart: Cart) {
        val properties: Properties = SegmentHelper.propertiesForCart(cart, true)
        // Revenue is read from the properties, falling back to cart.total when "revenue" is
        // absent.
        Taplytics.logRevenue("Order Completed", properties.getDouble("revenue", cart.total), mapToJSONObject(properties))
    }

    /**
     * Any failure during Gson serialization or JSON parsing returns an empty object, so the event
     * is still logged without properties.
     */
    private fun mapToJSONObject(map: Map<String,Any?>): JSONObject {
        try {
            return JSONObject(Gson().toJson(map))
        } catch (e: Exception) {
            return JSONObject()
        }
    }
}
