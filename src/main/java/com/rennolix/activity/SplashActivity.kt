/*
 * Launch screen that records any incoming deeplink, starts a Branch session and then sends the
 * user either into the app or to sign-in. onStart stores the intent URI as the pending deeplink in
 * UserSessionManager and fades in a loading overlay. appReady runs from two places: the Branch
 * callback, when MainApplication.initComplete is already set, and the InitializationCompleteEvent
 * that EventBus delivers while the activity is registered between onStart and onStop. The
 * handledInitialization flag makes the routing inside appReady run at most once per instance, even
 * when both paths fire.
 */
package com.rennolix.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseUser
import com.rennolix.MainApplication
import com.rennolix.R
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.manager.UserSessionManager
import com.rennolix.model.Event
import com.rennolix.model.GiftInvite
import com.rennolix.model.InitializationCompleteEvent
import com.rennolix.service.CustomerIOProxy
import com.rennolix.service.rennolixFetchInBackground
import com.rennolix.util.DeeplinkHandler
import com.rennolix.util.getStringOrNull
import com.rennolix.util.isUserLoggedIn
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.CompletableSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uxcam.UXCam

import io.branch.referral.Branch

import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SplashActivity : AppCompatActivity() {

    val tag = "SplashActivity"
    /**
     * Set by the first appReady call that reaches the routing block; later calls skip routing but
     * still report push-opened extras.
     */
    var handledInitialization = false
    /**
     * AutoDispose scope for the push-opened subscription, created in onCreate; appReady is
     * reachable only from onStart onward, so the lateinit is set before use.
     */
    private lateinit var scope: AndroidLifecycleScopeProvider
    /**
     * Data URI of the launching intent, re-read on every onStart.
     */
    var deeplinkURI: Uri? = null

    /**
     * Overlay built by whichever setContentView overload ran; null before then, which is why show
     * and dismiss use safe calls.
     */
    var fullscreenLoadingView: RelativeLayout? = null
    var loadingProgressBar: ProgressBar? = null

    var screenName = "Splash"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        scope = AndroidLifecycleScopeProvider.from(this)

        setContentView(R.layout.activity_splash)

        UXCam.startWithKey("YOUR_UXCAM_APP_KEY")
    }

    /**
     * Wraps the given view in a RelativeLayout and adds a full-size overlay after it, so the
     * overlay draws on top once shown. The overlay holds a centred large indeterminate spinner and
     * starts GONE. Each call replaces both overlay fields.
     */
    override fun setContentView(view: View) {
        val rl = RelativeLayout(this)

        loadingProgressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge)
        loadingProgressBar?.isIndeterminate = true
        loadingProgressBar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.windowBackground, null))

        fullscreenLoadingView = RelativeLayout(this)
        fullscreenLoadingView?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.windowBackground, null))
        val params1 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params1.addRule(RelativeLayout.CENTER_IN_PARENT)
        fullscreenLoadingView?.addView(this.loadingProgressBar, params1)
        fullscreenLoadingView?.visibility = View.GONE

        rl.addView(view)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rl.addView(fullscreenLoadingView, params)

        super.setContentView(rl)
    }


    /**
     * Same layering as the View overload, except the resource is inflated straight into the
     * wrapper before the overlay is added, which keeps the overlay topmost.
     */
    override fun setContentView(layoutResID: Int) {
        val rl = RelativeLayout(this)

        loadingProgressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge)
        loadingProgressBar?.isIndeterminate = true
        loadingProgressBar?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.windowBackground, null))

        fullscreenLoadingView = RelativeLayout(this)
        fullscreenLoadingView?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.windowBackground, null))
        val params1 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params1.addRule(RelativeLayout.CENTER_IN_PARENT)
        fullscreenLoadingView?.addView(loadingProgressBar, params1)
        fullscreenLoadingView?.visibility = View.GONE

        layoutInflater.inflate(layoutResID, rl, true)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rl.addView(fullscreenLoadingView, params)

        super.setContentView(rl)
    }

    override fun onStart() {
        super.onStart()

        // Paired with unregister in onStop; an InitializationCompleteEvent posted outside that
        // window never reaches this activity.
        EventBus.getDefault().register(this)

        // Reset on each start, so the Branch callback below stores its deeplink as pending instead
        // of handling it, unless the flag is set again before the callback runs.
        UserSessionManager.madeItIntoApp = false

        this.deeplinkURI = intent.data

        // A launch without a URI, or with no host, throws on the !! and lands in the empty catch.
        // The custom "rennolix" scheme is always kept as pending; any other scheme only when its
        // host matches the app's web host, ignoring case.
        try {
            Log.d(tag, this.deeplinkURI.toString())
            if (this.deeplinkURI!!.getScheme() != "rennolix") {
                if (this.deeplinkURI!!.getHost()!!.contains("delivery-app.example", true)) {
                    UserSessionManager.setPendingDeeplinkUri(this.deeplinkURI)
                }
            } else {
                UserSessionManager.setPendingDeeplinkUri(this.deeplinkURI)
            }
        } catch (e: Exception) {
        }

        // Fades in from alpha 0 while Branch and app initialization finish; onStop fades it out.
        showFullScreenLoadingView(true)

        // The callback is one of the two routes into appReady; the other is the EventBus handler.
        Branch.getInstance(applicationContext).initSession({ referringParams, error ->
            if (error == null) {
                // Gift-invite handling applies only when the link's "~feature" is "gift_invite".
                if(referringParams != null && getStringOrNull(referringParams, "~feature") == "gift_invite") {
                    var isExpired = false
                    try {
                        // Date().time is epoch milliseconds, so "$exp_date" is compared in
                        // milliseconds: an exp_date 1000 ms before now marks the link expired. A
                        // missing key makes getLong throw, the catch swallows it and isExpired
                        // stays false, so the invite is kept.
                        val exp_date = referringParams.getLong("\$exp_date")
                        if(Date().time > exp_date) {
                            isExpired = true

                            val props = HashMap<String,String>()
                            try {
                                // A missing identifier falls back to an empty string so the expiry
                                // event is still tracked.
                                props["canonical ID"] = referringParams.getString("\$canonical_identifier")
                            } catch (e: Exception) {
                                props["canonical ID"] = ""
                            }

                            // The callback can arrive before app initialization completes, hence
                            // the guard on the tracker.
                            if (AnalyticsTracker.initialized) {
                                AnalyticsTracker.getInstance().trackEvent(this, "SAROU Opened Expired Link", props)
                            }
                        }
                    } catch (e: Exception) {

                    }

                    // Only unexpired invites are published for other code to read.
                    if(!isExpired) {
                        GiftInvite.activeInviteProperties = referringParams
                    }
                }

                // Any referring params go through DeeplinkHandler: handled now if the user is
                // already in the app, otherwise its URI replaces the pending deeplink stored from
                // the intent data above.
                if(referringParams != null) {
                    val deeplinkHandler = DeeplinkHandler(this).withBranchReferringParams(referringParams)
                    if (UserSessionManager.madeItIntoApp) {
                        deeplinkHandler.handle()
                    } else {
                        if(deeplinkHandler.uri != null) {
                            UserSessionManager.setPendingDeeplinkUri(deeplinkHandler.uri)
                        }
                    }
                }
            }
            else {
                // Errors are only logged; the readiness check below still runs.
                Log.i("MyApp", error.message)
            }

            // If initialization is not complete yet, routing waits for
            // InitializationCompleteEvent.
            if(MainApplication.initComplete) {
                this.appReady()
            }
        }, this.deeplinkURI, this)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The animated path starts from alpha 0; the plain path keeps the current alpha, which dismiss
     * resets to 1.
     */
    fun showFullScreenLoadingView(animated: Boolean = true) {
        fullscreenLoadingView?.let {
            if(animated) {
                it.alpha = 0f
                it.visibility = View.VISIBLE
                it.animate().alpha(1.0f)
            } else {
                it.visibility = View.VISIBLE
            }
        }
    }

    open fun trackScreenView() {
        AnalyticsTracker.getInstance().trackScreenView(this, screenName)
    }

    /**
     * After the fade ends, the overlay is hidden and alpha is restored to 1, so a later
     * non-animated show is fully opaque.
     */
    fun dismissFullScreenLoadingView(animated: Boolean = true) {
        fullscreenLoadingView?.let {
            if(animated) {
                it.animate().alpha(0.0f).withEndAction({
                    fullscreenLoadingView?.visibility = View.GONE
                    fullscreenLoadingView?.alpha = 1.0f
                })
            } else {
                it.visibility = View.GONE
            }
        }
    }

    fun appReady() {
        // Runs on every appReady call and is not guarded by handledInitialization. Missing extras
        // become "", so the event is sent only when at least one is non-empty. Errors are only
        // printed.
        if(intent.extras != null) {
            var deliveryId = intent.getStringExtra("CIO-Delivery-ID") ?: ""
            var deliveryToken = intent.getStringExtra("CIO-Delivery-Token") ?: ""

            if(deliveryId.length > 0  || deliveryToken.length > 0) {
                CustomerIOProxy.sendPushNotificationOpenedEvent(deliveryId, deliveryToken)
                        .`as`<CompletableSubscribeProxy>(AutoDispose.autoDisposable<Any>(scope))
                        .subscribe({

                        }) { e -> e.printStackTrace() }
            }
        }

        if(!handledInitialization) {
            val currentUser = ParseUser.getCurrentUser()
            // goIntoApp runs on success or on any error other than INVALID_SESSION_TOKEN, so a
            // network failure still enters the app; with an invalid token, neither routing method
            // is called here.
            if (currentUser.isUserLoggedIn()) {
                currentUser.rennolixFetchInBackground(callback=GetCallback<ParseUser>{user, e->
                            if(e == null || e.code != ParseException.INVALID_SESSION_TOKEN) {
                                goIntoApp()
                            }
                        })
            } else {
                goToSignIn()
            }
            // Set right after starting the asynchronous fetch rather than in its callback, so a
            // second appReady during the fetch does not start another.
            handledInitialization = true
        }
    }

    /**
     * MAIN delivery keeps appReady and its UI work on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event is InitializationCompleteEvent) {
            this.appReady()
        }
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)

        dismissFullScreenLoadingView(true)

        super.onStop()
    }

    /**
     * Replacing the stored intent lets the next onStart and appReady read this launch's data and
     * extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    private fun goToSignIn() {
        Log.d(tag, "goToSignIn")
        startActivity(Intent(this, SignInOptionsActivity::class.java))
        // Finishing removes the splash from the back stack, so Back from sign-in does not return
        // here.
        finish()
    }

    private fun goIntoApp() {
        Log.d(tag, "goIntoApp")
        // This activity is not finished here; what happens next is left to UserSessionManager.
        UserSessionManager.userBeganSignedIn(this)
    }
}
