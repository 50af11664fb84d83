/*
 * Describes a delivery time slot stored in Realm and filled from JSON by Gson, identified by its
 * start timestamp in epoch milliseconds. The computed properties turn that timestamp into a label
 * relative to today, and equality rests on start alone. Companion functions look slots up in a
 * given Realm, and one creates on demand a sentinel slot whose start and end are both
 * GIFT_RECIPIENT_CHOOSES_CHECKOUT_KEY and then returns the stored copy.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.util.isToday
import com.rennolix.util.isTomorrow
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date

open class Slot : RealmObject() {

    @PrimaryKey
    @SerializedName("start")
    @Expose
    var start: Long? = null
    @SerializedName("end")
    @Expose
    var end: Long? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    val displayString: String?
        get() = try {
            // && binds before ||, so the sentinel slot or any slot starting today shows its
            // description alone.
            if (start != null && start == GIFT_RECIPIENT_CHOOSES_CHECKOUT_KEY || isToday) description
            else if (isTomorrow) "Tomorrow $description"
            else {
                // Any other slot is prefixed with its weekday name in the default locale, so a
                // slot two days out reads, for example, "Friday " plus the description.
                val date = Date(start!!)
                SimpleDateFormat("EEEE").format(date) + " " + description
            }
        } catch (e: Exception) {
            // Any exception, such as a null start reaching start!!, falls back to the bare
            // description.
            description
        }

    val isToday: Boolean
        get() = if (start != null) Date(start!!).isToday()
        else false

    val isTomorrow: Boolean
        get() = if (start != null) Date(start!!).isTomorrow()
        else false

    fun toJavaDate(): Date?
        = if (start != null) Date(start!!) else null

    /**
     * Two slots are equal when their start values match, which includes two slots that both have a
     * null start.
     */
    override fun equals(other: Any?): Boolean
        = if (other is Slot) start == other.start else false

    companion object {
        // Sentinel start/end value of the slot that lets a gift recipient pick the delivery time
        const val GIFT_RECIPIENT_CHOOSES_CHECKOUT_KEY: Long = -5
        /**
         * start is the primary key, so at most one row can match, and that row is returned.
         */
        fun getSlotWithStart(start: Long, realm: Realm): Slot? {
            val results = realm.where(Slot::class.java).equalTo("start", start).findAll()
            return if (results.size > 0) results.first() as Slot
             else null
        }

        fun makeOrGetGiftRecipientChoosesDeliverySlot(realm: Realm): Slot? {
            var slot = realm.where(Slot::class.java).equalTo("start", GIFT_RECIPIENT_CHOOSES_CHECKOUT_KEY).findFirst() as Slot?
            if (slot != null) {
                return slot
            } else {
                slot = Slot()
                slot.start = GIFT_RECIPIENT_CHOOSES_CHECKOUT_KEY
                slot.end = GIFT_RECIPIENT_CHOOSES_CHECKOUT_KEY
                slot.description = "Allow recipient to schedule delivery"
                realm.executeTransaction { realm.insertOrUpdate(slot) }
                // Query again so the managed instance is returned
                return makeOrGetGiftRecipientChoosesDeliverySlot(realm)
            }
        }
    }
}
