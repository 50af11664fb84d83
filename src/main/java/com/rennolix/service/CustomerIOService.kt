/*
 * Retrofit declarations for two Customer.io calls that report only completion or error: posting a
 * push event and registering a device under a customer id.
 */
package com.rennolix.service

import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import java.util.HashMap

interface CustomerIOService {
    @POST("/push/events")
    fun sendEvent(@Body eventInfo: HashMap<String, String>): Completable

    @PUT("/api/v1/customers/{customer_id}/devices")
    fun putDeviceToken(@Path("customer_id") id: String, @Body eventInfo: HashMap<String, Any>): Completable
}
