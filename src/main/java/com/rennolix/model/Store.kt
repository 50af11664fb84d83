/*
 * Holds the store state returned by the server as a single Realm row whose primary key defaults to
 * the constant key, so saving a new copy with that id replaces the old one. isOpen compares the
 * current time against the opening window in hours.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Store : RealmObject() {

    @PrimaryKey
    var id: String = Store.key
    @SerializedName("inside_delivery_zone")
    @Expose
    var insideDeliveryZone: Boolean? = null
    @SerializedName("kill_switch")
    @Expose
    var killSwitch: Boolean? = null
    @SerializedName("high_volume")
    @Expose
    var highVolume: Boolean? = null
    @SerializedName("tax")
    @Expose
    var tax: Double? = null
    @SerializedName("store_id")
    @Expose
    var storeId: String? = null
    @SerializedName("zone")
    @Expose
    var zone: String? = null
    @SerializedName("happy_hour")
    @Expose
    var happyHour: Boolean? = null
    @SerializedName("hours")
    @Expose
    var hours: Hours? = null
    @SerializedName("shipping")
    @Expose
    var shipping: Boolean = false

    val isOpen: Boolean
        get() {
            // A store without hours counts as closed; the comparisons are strict, so the exact
            // open or close instant yields false.
            return if (hours == null) false
            else {
                val date = Date()
                date.time > hours!!.openDate.time && date.time < hours!!.closeDate.time
            }
        }

    companion object {
        val key = "current_store"
    }

}
