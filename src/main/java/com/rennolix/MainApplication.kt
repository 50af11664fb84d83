package com.rennolix

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.amplifyframework.core.Amplify
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import com.facebook.FacebookSdk
import com.mapbox.mapboxsdk.Mapbox
import com.parse.Parse
import com.parse.facebook.ParseFacebookUtils
import com.rennolix.di.AppModules
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.model.InitializationCompleteEvent
import com.rennolix.model.ServicesInvalidatedEvent
import com.rennolix.model.api.ServiceDiscoveryResponse
import com.rennolix.service.API
import com.rennolix.service.ServiceDiscoveryAPI
import com.rennolix.util.RennolixUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.koin.core.context.startKoin

/**
 * Sets the app going: local storage, dependency injection, analytics and maps at once, then the
 * services found by service discovery (REST clients and Parse). initComplete is set and
 * InitializationCompleteEvent posted only when those are ready.
 */
open class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        Realm.init(this)
        startKoin { modules(AppModules.getAppModule()) }
        // The analytics helpers log to Facebook, whose SDK must be set up first
        FacebookSdk.sdkInitialize(this)
        AnalyticsTracker.instance.initialize(this)
        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN")
        // The ID verification session configures and then looks up this storage plugin
        Amplify.addPlugin(AWSS3StoragePlugin())
        discoverServices()
    }

    /**
     * Asks service discovery for the service hosts and keeps the answer for the next start. When
     * it fails, the last answer is used; with none, the services are gone and the app must restart.
     */
    fun discoverServices() {
        ServiceDiscoveryAPI.initialize()
        val cached = Realm.getDefaultInstance().use { realm -> realm.where(ServiceDiscoveryResponse::class.java).findFirst()?.let { realm.copyFromRealm(it) } }
        ServiceDiscoveryAPI.serviceDiscoveryService!!
                .servicesGet("YOUR_CSD_API_KEY", "1", RennolixUtil.getUdid(), cached?.token ?: "", BuildConfig.VERSION_NAME, System.getProperty("http.agent") ?: "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val services = ServiceDiscoveryResponse().apply { init(response) }
                    if (services.menu == null || services.order == null || services.parse == null) {
                        servicesFailed(cached)
                    } else {
                        Realm.getDefaultInstance().use { realm ->
                            realm.executeTransaction {
                                it.delete(ServiceDiscoveryResponse::class.java)
                                it.copyToRealm(services)
                            }
                        }
                        startServices(services)
                    }
                }, { e ->
                    Log.e(tag, "Service discovery failed", e)
                    servicesFailed(cached)
                })
    }

    private fun servicesFailed(cached: ServiceDiscoveryResponse?) {
        if (cached != null) startServices(cached) else EventBus.getDefault().post(ServicesInvalidatedEvent())
    }

    private fun startServices(services: ServiceDiscoveryResponse) {
        Parse.initialize(Parse.Configuration.Builder(this)
                .applicationId("rennolix")
                .clientKey("rennolix")
                .server(services.parse)
                .build())
        ParseFacebookUtils.initialize(this)
        API.initialize(services)
        initComplete = true
        EventBus.getDefault().post(InitializationCompleteEvent())
    }

    companion object {
        const val tag = "MainApplication"
        private lateinit var app: MainApplication

        var initComplete = false

        @get:JvmName("context")
        val context: Context
            get() = app.applicationContext

        fun getContext(): Context = context

        fun pref(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }
}
