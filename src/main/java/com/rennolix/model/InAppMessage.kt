/*
 * Holds an in-app message that Gson reads from JSON: its type, texts, button links and image URLs.
 * trackingProperties flattens a few fields into a map, putting empty strings in place of null
 * optional values. The companion maps each MessageType to a color resource and turns it into a
 * color int through a Context.
 */
package com.rennolix.model

import android.content.Context
import androidx.core.content.ContextCompat
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.R
import java.net.URL

class InAppMessage {
    @Expose
    @SerializedName("_id")
    var id = ""

    @Expose
    @SerializedName("type")
    var messageType = MessageType.GENERAL_BRAND

    @Expose
    @SerializedName("title")
    var title = ""

    @Expose
    @SerializedName("message")
    var message = ""

    @Expose
    @SerializedName("primary_button_text")
    var primaryButtonText = ""

    @Expose
    @SerializedName("secondary_button_text")
    var secondaryButtonText: String? = null

    @Expose
    @SerializedName("primary_button_link")
    var primaryButtonLink: String? = null

    @Expose
    @SerializedName("secondary_button_link")
    var secondaryButtonLink: String? = null

    @Expose
    @SerializedName("campaign_id")
    var campaignID: String? = null

    @Expose
    @SerializedName("background_image")
    var backgroundImageURL: URL? = null

    @Expose
    @SerializedName("icon_image")
    var iconImageURL: URL? = null

    fun markAsViewed() {
    }

    fun hasBeenViewed(): Boolean {
        return false
    }

    /**
     * Builds a new HashMap on each call. A message with no campaign gives campaign_id = "" instead
     * of dropping the key, so all four keys are always present.
     */
    fun trackingProperties(): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        map["id"] = id
        map["primary_button_text"] = primaryButtonText
        map["secondary_button_text"] = secondaryButtonText ?: ""
        map["campaign_id"] = campaignID ?: ""
        return map
    }

    enum class MessageType {
        @SerializedName("1")
        GENERAL_BRAND,

        @SerializedName("2")
        PROMO_DEAL,

        @SerializedName("3")
        SYSTEM,

        @SerializedName("4")
        GENERAL_BRAND_NO_ICON
    }

    companion object {
        /**
         * The when covers every MessageType, so a new type will not compile until it gets a color.
         * Both GENERAL_BRAND variants share one color.
         */
        fun colorIDForType(type: MessageType): Int {
            return when (type) {
                MessageType.PROMO_DEAL -> R.color.poolside_teal
                MessageType.SYSTEM -> R.color.rennolix_danLeebBlack
                MessageType.GENERAL_BRAND -> R.color.mimosa_orange
                MessageType.GENERAL_BRAND_NO_ICON -> R.color.mimosa_orange
            }
        }

        /**
         * Looks up the resource id from colorIDForType through ContextCompat, which needs a
         * Context to read resources.
         */
        fun colorForType(type: MessageType, context: Context): Int {
            return ContextCompat.getColor(context, colorIDForType(type))
        }
    }
}
