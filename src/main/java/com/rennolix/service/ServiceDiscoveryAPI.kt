/*
 * Builds the Retrofit client for service discovery. initialize() must run before
 * serviceDiscoveryService is used, since the field stays null until then. An OkHttp interceptor
 * stops a request early when there is no connectivity, and it turns any non-2xx response into an
 * exception carrying the body text.
 */
package com.rennolix.service

import com.google.gson.GsonBuilder
import com.rennolix.MainApplication
import com.rennolix.util.NetworkUtil
import com.rennolix.util.withLocalBackend
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceDiscoveryAPI {
    var serviceDiscoveryService: ClientServiceDiscoveryService? = null

    fun initialize() {
        val httpClient = OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val original = chain.request()
            try {
                val context = (MainApplication.context)
                // Only NoConnectivityException escapes; any other error from the connectivity
                // check is dropped and the request goes ahead.
                if (!NetworkUtil.isOnline(context)) {
                    throw NetworkUtil.NoConnectivityException()
                }
            } catch (exception: Exception) {
                if (exception is NetworkUtil.NoConnectivityException) throw exception
            }

            val response = chain.proceed(original)

            // The accepted range is 200 to 299, so a 304 or a 404 both throw.
            if (response.code() >= 200 && response.code() < 300) {
                response
            } else {
                // The body is read as text for the message, which is null when the response has no
                // body.
                throw Exception(response.body()?.string())
            }
        }).build()

        val gson = GsonBuilder().create()

        val retrofit = Retrofit.Builder()
                .client(httpClient)
                .baseUrl("https://csd.rennolix.io/".withLocalBackend())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()

        // Replaces any earlier instance, so calling initialize again swaps the service for a new
        // one.
        serviceDiscoveryService = retrofit.create(ClientServiceDiscoveryService::class.java)
    }

}
