/*
 * Retrofit declarations for the session, checkout, gift card, loyalty and gift-invite endpoints,
 * each returning a cold RxJava Observable.
 */
package com.rennolix.service

import com.rennolix.model.SessionInfo
import com.rennolix.model.loyalty.Info
import com.rennolix.model.request.Checkout
import com.rennolix.model.request.GiftCard
import com.rennolix.model.request.GiftInvite
import com.rennolix.model.request.GiftInviteEligibility
import com.rennolix.model.response.GiftCardPurchase
import com.rennolix.model.response.GiftInviteEligibilityResponse
import com.rennolix.model.response.GiftInviteInfo
import com.rennolix.model.response.GiftInviteSaveResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface OrderService {
    @POST("/webhook/session/v2")
    fun session(): Observable<SessionInfo.SessionInfoResponse>

    @POST("/webhook/create/v2")
    fun checkout(@Body body: Checkout, @Header("x-client-nonce") nonce: String): Observable<Map<String, Any?>>

    @POST("/giftCard/purchase")
    fun purchaseGiftCard(@Body giftCardRequest: GiftCard): Observable<GiftCardPurchase>

    @GET("/loyalty")
    fun getLoyaltyInfo(): Observable<Info>

    @POST("/gift/eligibility")
    fun checkGiftInviteEligibility(@Body eligibilityRequest: GiftInviteEligibility): Observable<GiftInviteEligibilityResponse>

    @POST("/gift/invite")
    fun saveNewGiftInvite(@Body giftInvite: GiftInvite): Observable<GiftInviteSaveResponse>

    @PATCH("/gift/invite/{id}")
    fun saveGiftInvite(@Path("id") giftInviteID: String, @Body giftInvite: GiftInvite): Observable<GiftInviteSaveResponse>

    @GET("/gift/invite")
    fun giftInviteInfo(): Observable<GiftInviteInfo>
}
