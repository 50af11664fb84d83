package com.rennolix.service

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.parse.ParseUser
import com.rennolix.MainApplication
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.CategoryDisplayOption
import com.rennolix.model.GiftInvite
import com.rennolix.model.GiftInviteDeserializer
import com.rennolix.model.IngredientOption
import com.rennolix.model.IngredientOptionDeserializer
import com.rennolix.model.api.ServiceDiscoveryResponse
import com.rennolix.util.DisplayOptionConverter
import com.rennolix.util.NetworkUtil
import com.rennolix.util.withLocalBackend
import io.realm.RealmList
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date

/**
 * The REST clients, built on the hosts that service discovery answers. Each stays null until
 * initialize runs.
 */
object API {
    var menuService: MenuService? = null
    var cartService: CartService? = null
    var orderService: OrderService? = null
    var scannerAPI: ScannerAPI? = null
    var customerIO: CustomerIOService? = null

    fun initialize(services: ServiceDiscoveryResponse) {
        val gson = GsonBuilder()
                .registerTypeAdapter(Date::class.java, GsonUTCDateAdapter())
                .registerTypeAdapter(IngredientOption::class.java, IngredientOptionDeserializer())
                .registerTypeAdapter(GiftInvite::class.java, GiftInviteDeserializer())
                .registerTypeAdapter(object : TypeToken<RealmList<CategoryDisplayOption>>() {}.type, DisplayOptionConverter())
                .create()

        val httpClient = OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            if (!NetworkUtil.isOnline(MainApplication.context)) {
                throw NetworkUtil.NoConnectivityException()
            }
            // The backend knows the user by the Parse session, or by the user id without one.
            val request = chain.request().newBuilder()
            ParseUser.getCurrentUser()?.let { user ->
                user.sessionToken?.let { request.header("X-Parse-Session-Token", it) }
                user.objectId?.let { request.header("x-user-id", it) }
            }
            // Where the user wants delivery: the delivery address's coordinates ("0.0" once cleared).
            MainApplication.pref().let { prefs ->
                prefs.getString("lat", null)?.let { request.header("x-lat", it) }
                prefs.getString("lng", null)?.let { request.header("x-lng", it) }
            }
            val response = chain.proceed(request.build())

            // Non-2xx responses throw with the body text as the message, which the error dialogs
            // read as {scy_error_title, scy_error_msg}.
            if (response.isSuccessful) response else throw Exception(response.body()?.string())
        }).addInterceptor(AnalyticsTracker.instance).build()

        fun <T> create(baseUrl: String, service: Class<T>): T = Retrofit.Builder()
                .client(httpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service)

        menuService = create(services.menu!!, MenuService::class.java)
        cartService = create(services.order!!, CartService::class.java)
        orderService = create(services.order!!, OrderService::class.java)
        scannerAPI = services.scanner?.let { create(it, ScannerAPI::class.java) }
        customerIO = create("https://track.customer.io/".withLocalBackend(), CustomerIOService::class.java)
    }
}
