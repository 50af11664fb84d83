/*
 * Gson model for a user's gift invite state: instructions, send counts, offered products, and
 * invites sent and received. Each list starts empty.
 */
package com.rennolix.model.response

import com.google.gson.annotations.SerializedName
import com.rennolix.model.GiftInvite
import com.rennolix.model.Product

class GiftInviteInfo {
    @SerializedName("instructions")
    var instructions: String? = null

    /**
     * This is read from "available". Nothing here ties it to sendsTotal or to the size of
     * sentGiftInvites.
     */
    @SerializedName("available")
    var sendsAvailable: Int = 0

    @SerializedName("total")
    var sendsTotal: Int = 0

    @SerializedName("products")
    var products = ArrayList<Product>()

    @SerializedName("gifts")
    var sentGiftInvites = ArrayList<GiftInvite>()

    /**
     * This is filled from the "received" key, while sentGiftInvites comes from "gifts".
     */
    @SerializedName("received")
    var receivedGiftInvites = ArrayList<GiftInvite>()

}
