/*
 * Retrofit declarations for the ID scanner: starting a scan by id, finishing it and sending the
 * back of the ID. Only start parses a response body.
 */
package com.rennolix.service

import com.rennolix.model.request.SendBackOfIDRequest
import com.rennolix.model.response.StartScannerResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface ScannerAPI {
    @POST("/scanner/start/{scanID}")
    fun start(@Path("scanID") scanID: String): Observable<StartScannerResponse>

    @POST("/scanner/finish{scanID}")
    fun finish(@Path("scanID") scanID: String): Observable<Response<Void>>

    @POST("/scanner/id_back")
    fun sendBackOfID(@Body info: SendBackOfIDRequest): Observable<Response<Void>>
}
