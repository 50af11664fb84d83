/*
 * Realm-stored price range whose minimum and maximum are both nullable.
 */
package com.rennolix.model.request

import io.realm.RealmObject

open class FilterPrice(
        var min: Double? = null,
        var max: Double? = null
) : RealmObject()
