/*
 * Realm-stored link pairing a nullable string with a nullable url, both read from JSON.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Link : RealmObject() {
    @SerializedName("string")
    @Expose
    var string: String? = null

    @SerializedName("url")
    @Expose
    var url: String? = null
}
