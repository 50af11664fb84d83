/*
 * Collects gift recipient details in one shared mutable instance and checks the required fields.
 * It turns the details into a request map, and clear resets the instance for reuse.
 */
package com.rennolix.model

import java.util.HashMap

open class GiftInfo(
        var recipientName: String?,
        var recipientMobileNumber: String?,
        var giftMessage: String?,
        var on: Boolean = false) {

    companion object {
        @get:JvmName("instanceValue") val instance = GiftInfo(null, null, null, false)
        @JvmStatic fun getInstance() = instance
    }

    public fun hasAllRequiredData(): Boolean {
        // Each elvis binds before &&, so both name and mobile must be non-null and non-empty.
        return recipientName?.isNullOrEmpty()?.not() ?: false &&
                recipientMobileNumber?.isNullOrEmpty()?.not() ?: false
    }

    public fun clear() {
        recipientName = null
        recipientMobileNumber = null
        giftMessage = null
        on = false
    }

    public fun toRequest() : HashMap<String, Any> {
        // "on" is always sent. Name and mobile go in whenever they are non-null, even if empty,
        // while an empty message is left out.
        val request = hashMapOf<String, Any>("on" to on)
        recipientName?.let { request.put("recipName", it) }
        recipientMobileNumber?.let { request.put("recipMobile", it) }
        if (!giftMessage.isNullOrEmpty()) {
            giftMessage?.let { request.put("message", it) }
        }
        return request
    }
}
