/*
 * A Realm object that wraps a single Double value.
 */
package com.rennolix.model

import io.realm.RealmObject

open class RealmDouble : RealmObject() {
    var value: Double = 0.0
}
