/*
 * Gson-serialized gift card purchase request that submits itself through the order service; the
 * annotations map properties to the JSON names the service expects, and message and stripeToken
 * may stay null.
 */
package com.rennolix.model.request

import com.google.gson.annotations.SerializedName
import com.rennolix.model.response.GiftCardPurchase
import com.rennolix.service.API

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GiftCard(
        @SerializedName("amount")
        val amount:         Double,
        @SerializedName("recipient")
        val recipientEmail: String,
        @SerializedName("recipient_name")
        val recipientName:  String,
        @SerializedName("name")
        val senderName:     String,
        @SerializedName("message")
        val message:        String? = null,
        @SerializedName("stripeToken")
        val stripeToken:    String? = null
) {
    /**
     * Does the network call on a new thread and delivers the result on the Android main thread;
     * throws if API.orderService is still null.
     */
    fun purchase(): Observable<GiftCardPurchase> {
        return API.orderService!!
                .purchaseGiftCard(this)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
