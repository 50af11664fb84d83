/*
 * Realm-stored, Gson-mapped delivery availability: dated slots, an ETA, display texts and flags
 * for immediate delivery and scheduling. Every instance takes the same primary key, key.
 * immediateDeliverySlot gives the first slot of the first date, or null when immediate delivery is
 * off or there is no slot.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Availability : RealmObject() {
    companion object {
        val key = "availability"
    }

    @Expose
    @SerializedName("dates")
    var dates = RealmList<Date>()

    @Expose
    @SerializedName("eta")
    var eta: ETA? = ETA()

    @Expose
    @SerializedName("hours_text")
    var hoursText: String? = null

    @PrimaryKey
    var id = key

    @Expose
    @SerializedName("immediate_delivery")
    var immediateDelivery = false

    @Expose
    @SerializedName("scheduling")
    var scheduling = false

    @Expose
    @SerializedName("selection_text")
    var selectionText: String? = null

    val immediateDeliverySlot: Slot? get() {
        if (!immediateDelivery) return null

        return nextDeliverySlot
    }

    private val nextDeliverySlot: Slot?
        get() {
            // Both sizes are checked first so that first() is never called on an empty list.
            if (dates.size > 0 && (dates.first()?.slots?.size ?: 0) > 0) {
                return dates.first()?.slots?.first()
            }
            return null
        }
}
