package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

/**
 * Stored by Realm and mapped by Gson; both fields start as "", never null.
 */
open class AlgoliaAnalytics: RealmObject() {
    @SerializedName("queryID")
    @Expose
    var queryID: String = ""

    @SerializedName("index")
    @Expose
    var index: String = ""
}
