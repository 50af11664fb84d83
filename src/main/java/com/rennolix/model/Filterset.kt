/*
 * Realm model of a filter group with its selectable values; only displayName is renamed for JSON,
 * from display_name.
 */
package com.rennolix.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject

public open class Filterset : RealmObject() {

    public var name: String? = null
    public var type: String? = null
    public var values: RealmList<FilterValue> = RealmList<FilterValue>()
    public var icon: String? = null
    @SerializedName("display_name")
    public var displayName: String? = null
}
