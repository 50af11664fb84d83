/*
 * Stores a failed-order status in Realm. fromValues builds one by turning an untyped map into JSON
 * with Gson and parsing that back into this class. It then fills a missing title or description
 * with text that depends on whether the state is the hard-cancel value.
 */
package com.rennolix.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class OrderFailedStatusInfo : RealmObject() {

    var hasBeenShown: Boolean = false
    var hasBeenExhausted: Boolean = false

    /**
     * Filled from the JSON key "id" and used as the Realm primary key.
     */
    @SerializedName("id")
    @PrimaryKey
    var eventID: String? = null

    @SerializedName("state")
    var state: String? = null

    @SerializedName("description")
    var failureDescription: String? = null

    @SerializedName("title")
    var title: String? = null

    companion object {

        const val STATE_HARD_CANCELLED = "hard"

        const val tag = "OrderFailedStatusInfo"
        /**
         * Any parsing exception yields null; an empty map gives an object with null state, so it
         * gets the non-hard texts.
         */
        fun fromValues(values: Map<*, *>): OrderFailedStatusInfo? {
            try {
                val gson = Gson()
                return gson.fromJson(gson.toJson(values), OrderFailedStatusInfo::class.java)
                        .apply { fillDefaultValues() }
            } catch (t: Exception) {
                return null
            }
        }
    }

    /**
     * Exact match on "hard"; a null or other state counts as not hard-cancelled.
     */
    fun isHardCancelled() : Boolean = state == STATE_HARD_CANCELLED

    /**
     * Replaces only null fields, so server-sent text, even an empty string, is kept.
     */
    fun fillDefaultValues() {
        if (title == null) {
            title = if (isHardCancelled())
                "Looks like we missed you."
            else
                "This order couldn’t be delivered."
        }
        if (failureDescription == null) {
            failureDescription = if (isHardCancelled())
                "We attempted to deliver your order but our driver was not able to reach you to complete the delivery.\n\nWe will refund your original form of payment, however there is a $7.99 service charge for failed order attempts. If you think this is a mistake, please reach out to our support team for help."
            else
                "It looks like the driver was unable to complete your delivery. If this was a mistake, please reach out to our support team to schedule another delivery attempt."
        }
    }
}
