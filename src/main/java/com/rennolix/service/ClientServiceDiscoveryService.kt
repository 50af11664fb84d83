/*
 * Retrofit declaration of the service-discovery lookup; the caller passes every identifying header
 * value on each call, and ServiceDiscoveryAPI creates the instance.
 */
package com.rennolix.service

import com.rennolix.model.response.ClientServiceDiscoveryResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header

interface ClientServiceDiscoveryService {
    @GET("/v1/services")
    fun servicesGet(@Header("X-API-Key") apiKey: String, @Header("x-csd-version") csdVersion: String, @Header("x-guid") deviceId: String, @Header("x-cli-token") clientToken: String, @Header("x-version") appVersion: String, @Header("user-agent") userAgent: String): Observable<ClientServiceDiscoveryResponse>
}
