/*
 * Retrofit declarations for the cart endpoints, each returning a cold RxJava Observable that sends
 * nothing until subscribed. The PATCH pair and the DELETE-with-body pair share a request and
 * differ only in what they return: the checkout variants parse the updated Cart from the body,
 * while update and remove give only the raw Response for a status check.
 */
package com.rennolix.service

import com.rennolix.model.Cart
import com.rennolix.model.request.CartPromo
import com.rennolix.model.request.CartRemove
import com.rennolix.model.request.ShippingOption
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.ArrayList

interface CartService {
    @GET("/cart")
    fun cart(@Query(value="shipping_name") shippingName:String? = null): Observable<Cart>

    @PATCH("/cart")
    fun checkoutUpdate(@Body cart: com.rennolix.model.request.Cart): Observable<Cart>

    @PATCH("/cart")
    fun update(@Body cart: com.rennolix.model.request.Cart): Observable<Response<Void>>

    @HTTP(method="DELETE", path="/cart", hasBody=true)
    fun remove(@Body skus: CartRemove): Observable<Response<Void>>

    @HTTP(method="DELETE", path="/cart", hasBody=true)
    fun checkoutRemove(@Body skus: CartRemove): Observable<Cart>

    @GET("/cart/shipping")
    fun getShippingOptions(): Observable<ArrayList<com.rennolix.model.response.ShippingOption>>

    @POST("/cart/shipping")
    fun checkoutSelectShippingOption(@Body shippingOptionRequest: ShippingOption): Observable<Cart>

    @POST("/cart/promo")
    fun applyPromo(@Body promo: CartPromo): Observable<Cart>

    @DELETE("/cart")
    fun clear(): Observable<Response<Void>>
}
