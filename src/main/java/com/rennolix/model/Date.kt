/*
 * Realm-stored day, keyed by its date string and holding its slots and description. The companion
 * looks a day up by that key. isToday and isTomorrow parse the string as month/day/year, and
 * tabName turns their results into a tab label.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.util.isToday
import com.rennolix.util.isTomorrow

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.text.SimpleDateFormat

public open class Date : RealmObject() {

    companion object {
        /**
         * Returns the first stored Date whose key equals the given string, or null when none
         * matches.
         */
        fun getDateByDate(date: String, realm: Realm) : Date? {
            val dates = realm.where(Date::class.java).equalTo("date",date).findAll()
            return if (dates.size > 0) {
                dates.first()
            }
            else {
                null
            }
        }
    }

    @Expose
    @SerializedName("date")
    @PrimaryKey public var date: String? = null
    @Expose
    @SerializedName("day")
    public var day: String? = null
    @Expose
    @SerializedName("description")
    public var description: String? = null
    @Expose
    @SerializedName("slots")
    public var slots: RealmList<Slot> = RealmList<Slot>()

    public val isToday: Boolean get() {
        val formatter = SimpleDateFormat("MM/dd/yyy")
        val dateObject = formatter.parse(this.date)
        // A null parse result counts as not today rather than as an error.
        return if (dateObject != null) {
            dateObject.isToday()
        }
        else {
            false
        }
    }

    public val isTomorrow: Boolean get() {
        val formatter = SimpleDateFormat("MM/dd/yyy")
        val dateObject = formatter.parse(this.date)
        return if (dateObject != null) {
            dateObject.isTomorrow()
        }
        else {
            false
        }
    }

    public val tabName: String get() {
        // Checks today before tomorrow, so one call may parse the date twice; any other day falls
        // back to description, or an empty string when that is null.
        return if (this.isToday) {
            "TODAY"
        }
        else if (this.isTomorrow) {
            "TOMORROW"
        }
        else {
            this.description ?: ""
        }
    }
}
