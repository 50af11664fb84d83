package com.rennolix.model

import io.realm.RealmObject

/**
 * Boxes one display option string (such as "MAIN_MOBILE" or "TOP") so a category can hold a list
 * of them and menus can be queried by "displayOptions.value".
 */
open class CategoryDisplayOption() : RealmObject() {
    var value: String = ""

    constructor(raw: String) : this() {
        value = raw
    }
}
