package com.rennolix.manager

import android.app.Application
import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Message
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.parse.ParseUser
import java.io.IOException

class GoogleAdvertisingIdHelper(application: Application) {

    fun identify(context: Context, user: ParseUser) {
        // This Handler binds to the calling thread's Looper, so the save runs back on that thread.
        // The caller must have a Looper.
        val handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // The user is changed only when a String id arrives, so failed lookups leave it
                // untouched.
                if (msg.obj is String) {
                    user.put("deviceID", msg.obj)
                    user.saveInBackground()
                }
            }
        }

        object : AsyncTask<Void, Void, Boolean>() {
            override fun doInBackground(vararg params: Void?): Boolean {
                var idInfo: AdvertisingIdClient.Info? = null
                try {
                    // This lookup blocks, so it runs off the main thread inside the AsyncTask.
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                } catch (e: IOException) {
                    // Unrecoverable error connecting to Google Play services (e.g.,
                    // the old version of the service doesn't support getting AdvertisingId).
                } catch (e: GooglePlayServicesRepairableException) {
                    // Encountered a recoverable error connecting to Google Play services.
                } catch (e: GooglePlayServicesNotAvailableException) {
                    // Google Play services is not available entirely.
                } catch(e: SecurityException) {
                    // Ignored; no advertising id is reported
                }

                var advertisingId: String? = null //will give the advertisting ID
                var ret = false
                // Any caught failure leaves idInfo null, and then no message is posted.
                if(idInfo != null) {
                    advertisingId = idInfo.id
                    if (advertisingId != null) {
                        val message = handler.obtainMessage(0, advertisingId)
                        message.sendToTarget()
                        ret = true
                    }
                }
                return ret
            }
        }.execute()
    }

}
