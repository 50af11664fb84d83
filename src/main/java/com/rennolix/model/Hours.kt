/*
 * Realm and Gson model of an open and close time, stored as epoch seconds and exposed as Dates.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

public open class Hours : RealmObject() {

    @Expose
    @SerializedName("open")
    public var open: Double = 0.0
    @Expose
    @SerializedName("close")
    public var close: Double = 0.0

    public val openDate: java.util.Date get() {
        // The fraction is dropped before scaling to milliseconds: 1500.7 becomes 1500, then
        // Date(1500000).
        return java.util.Date(this.open.toLong() * 1000);
    }

    public val closeDate: java.util.Date get() {
        return java.util.Date(this.close.toLong() * 1000);
    }

}
