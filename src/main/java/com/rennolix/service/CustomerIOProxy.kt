/*
 * Builds request bodies for Customer.io and sends them through API.customerIO, running the network
 * call on the IO scheduler and reporting completion on the Android main thread. API.customerIO
 * must be set before either method is called, or the !! throws.
 */
package com.rennolix.service

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class CustomerIOProxy {
    companion object {
        private const val OPENED_EVENT_NAME = "opened"

        fun sendPushNotificationOpenedEvent(cioDeliveryId: String, cioDeliveryToken: String): Completable {
            val parameters = HashMap<String, String>()
            parameters["event"] = OPENED_EVENT_NAME
            parameters["delivery_id"] = cioDeliveryId
            parameters["device_id"] = cioDeliveryToken
            // The timestamp is in Unix seconds with the remainder dropped, e.g. 1234567 ms becomes
            // "1234".
            parameters["timestamp"] = (System.currentTimeMillis() / 1000).toString()
            // The Completable is cold, so nothing is sent until the caller subscribes.
            return API.customerIO!!.sendEvent(parameters)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }

        fun putDeviceToken(customerId: String, deviceToken: String): Completable {
            val deviceInfo = HashMap<String, String>()
            deviceInfo.put("id", deviceToken)
            deviceInfo.put("platform", "android")
            deviceInfo.put("last_used", (System.currentTimeMillis() / 1000).toString())
            val parameters = HashMap<String, Any>()
            // The device fields sit nested under "device", which is why the outer map holds Any
            // values.
            parameters.put("device", deviceInfo)
            return API.customerIO!!.putDeviceToken(customerId, parameters)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
