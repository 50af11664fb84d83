package com.rennolix.model

import io.realm.RealmObject

/**
 * One entry of a Filterset's values. No code reads its fields.
 */
open class FilterValue : RealmObject()
