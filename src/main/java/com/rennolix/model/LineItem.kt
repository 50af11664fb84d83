/*
 * Realm-stored line item. index is Int.MAX_VALUE until it is set.
 */
package com.rennolix.model

import io.realm.RealmObject

open class LineItem : RealmObject() {
    var index = Int.MAX_VALUE
    var format: String? = null
    var value: Double? = null
    var title: String? = null
    var display: String? = null
}
