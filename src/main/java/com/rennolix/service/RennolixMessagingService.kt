/*
 * Receives Firebase Cloud Messaging events. A new token is stored in preferences and handed to the
 * analytics tracker. A message carrying an order id either opens the order tracking screen, when
 * its status is 3, or posts an OrderUpdatedEvent on the default EventBus. A notification payload
 * is only logged.
 */
package com.rennolix.service

import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.rennolix.MainApplication
import com.rennolix.manager.AnalyticsTracker
import com.rennolix.activity.OrderTrackingActivity
import com.rennolix.model.OrderUpdatedEvent
import org.greenrobot.eventbus.EventBus

class RennolixMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Log.d(tag, "New token: $token")
        // Read when the user is identified, to register the device with Customer.io
        MainApplication.pref().edit().putString("FCMPushToken", token).apply()
        AnalyticsTracker.putDeviceToken(this, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(tag, "Firebase message received: " + remoteMessage.data)

        super.onMessageReceived(remoteMessage)

        val data: Map<String, String> = remoteMessage.data
        try {
            val orderID = data["order_id"]
            if (orderID != null) {
                // Int.MAX_VALUE remains when the status is missing or unparsable, which leads to
                // the update event.
                var orderStatus = Int.MAX_VALUE
                try {
                    // Status may arrive as an integer or a decimal string
                    val statusString = data["order_status"];
                    try {
                        orderStatus = statusString!!.toInt();
                    } catch (e: Exception) {
                        orderStatus = statusString!!.toDouble().toInt();
                    }
                } catch(e:Exception) {
                    e.printStackTrace()
                }

                // Status 3 launches tracking; every other value, including the Int.MAX_VALUE
                // fallback, only posts the event.
                if (orderStatus == 3) {
                    val intent = OrderTrackingActivity.newIntent(this, orderID)
                    // NEW_TASK is required because the activity is started from a Service context
                    // rather than an Activity.
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } else {
                    EventBus.getDefault().post(OrderUpdatedEvent(orderID))
                }
            }
        } catch (ex: Exception) {
            // A failure here is logged, and the notification part below is still handled.
            Log.e(tag, "Error parsing push notification")
            ex.printStackTrace()
        }

        // The notification payload is only logged; its body is not shown to the user from here.
        if (remoteMessage.notification != null) {
            handleNotification(remoteMessage.notification!!)
        }
    }

    private fun handleNotification(remoteNotification: RemoteMessage.Notification) {
        val body = remoteNotification.body
        Log.d(tag, "Message Notification Body: $body")
    }

    companion object {
        const val tag = "PushListenerService"
    }
}
