/*
 * Realm-stored legal section read from JSON: info text, display text and a list of links, each of
 * which may be null.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

open class Legal : RealmObject() {
    @SerializedName("info")
    @Expose
    var info: String? = null

    @SerializedName("display_text")
    @Expose
    var display_text: String? = null

    @SerializedName("links")
    @Expose
    var links: RealmList<Link>? = null
}
