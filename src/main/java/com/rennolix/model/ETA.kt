/*
 * Realm and Gson model of an estimate: a numeric value plus its display text, both nullable.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

public open class ETA : RealmObject() {

    @Expose
    @SerializedName("value")
    public var value: Float? = null
    @Expose
    @SerializedName("display")
    public var display: String? = null

}
