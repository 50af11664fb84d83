/*
 * Shows a screen that asks for fine location permission, with one button that requests it and one
 * that skips. Both paths end by posting a LocationPermissionFinishedEvent on the default EventBus.
 * The activity does not finish or navigate by itself, so whatever receives that event decides what
 * comes next. The permission request is bound to the lifecycle scope set in onCreate.
 */
package com.rennolix.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose.autoDisposable
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

class LocationPermissionActivity : BaseActivity() {
    /**
     * Also prefixes the tracked event name, giving "Location Permission Viewed".
     */
    override var screenName = "Location Permission"
    lateinit var buttonPermission: View
    lateinit var buttonSkip: View

    override fun trackScreenView() {
        super.trackScreenView()
        AnalyticsTracker.getInstance().trackEvent(this, screenName + " Viewed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_location_permission)
        // Must be set before permissionClick runs, because that method passes scope to
        // autoDisposable.
        scope = AndroidLifecycleScopeProvider.from(this)

        buttonPermission = findViewById(R.id.buttonPermission)
        buttonPermission.setOnClickListener { permissionClick(it) }
        buttonSkip = findViewById(R.id.buttonSkip)
        buttonSkip.setOnClickListener { skipClick(it) }
    }

    private fun permissionClick(v: View) {
        trackActionTapped("ask permission")

        // The granted Boolean is ignored: granted, denied and error all show the loading view and
        // post the same event.
        RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .`as`(autoDisposable(scope))
                .subscribe(Consumer<Boolean> {
                    showFullScreenLoadingView(true)
                    EventBus.getDefault().post(LocationPermissionFinishedEvent())
                }, Consumer<Throwable> {
                    showFullScreenLoadingView(true)
                    EventBus.getDefault().post(LocationPermissionFinishedEvent())
                })
    }

    /**
     * Unlike the permission path, skipping posts the event without showing the loading view.
     */
    fun skipClick(v: View) {
        trackActionTapped("skip")
        EventBus.getDefault().post(LocationPermissionFinishedEvent())
    }

    /**
     * Carries no data, so receivers learn only that this screen is done, not whether permission
     * was granted.
     */
    class LocationPermissionFinishedEvent

    companion object {
        val tag = LocationPermissionActivity::class.java.simpleName

        fun newIntent(context: Context): Intent {
            return Intent(context, LocationPermissionActivity::class.java)
        }
    }
}
