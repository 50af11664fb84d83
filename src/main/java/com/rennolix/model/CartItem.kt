/*
 * A Realm cart line for a product and a quantity. Equality and hash go by product alone, so lines
 * that differ only in qty, id or groupID count as equal.
 */
package com.rennolix.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CartItem(
        @PrimaryKey var id: String? = null,
        var product: Product? = null,
        var qty: Int = 1,
        var groupID: String? = null
) : RealmObject() {

    override fun equals(other: Any?): Boolean {
        if (other is CartItem) {
            return this.product!! == other.product
        }
        return false
    }

    override fun hashCode(): Int {
        return product?.hashCode() ?: 0
    }
}
