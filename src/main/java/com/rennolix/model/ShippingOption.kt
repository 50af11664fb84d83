/*
 * Stores shipping choices as Realm objects keyed by name, with Gson mapping for their JSON fields.
 * It offers a case-insensitive lookup of one option by name and a list of all options whose name
 * is set.
 */
package com.rennolix.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.Case
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey
import io.realm.kotlin.where

open class ShippingOption: RealmObject() {
    @Expose @SerializedName("shipping_name") @PrimaryKey var name: String = ""
    @Expose @SerializedName("shipping_fee") var price: Double = 0.toDouble()
    @Expose @SerializedName("subtitle") var subtitle: String? = null

    companion object {
        val tag: String = ShippingOption::class.java.simpleName

        /**
         * Names that differ only in case can match several rows; the first of them is returned, or
         * null when none match.
         */
        fun shippingOptionWithName(name: String, realm: Realm): ShippingOption? {
            val shippingOptionFetch = realm.where<ShippingOption>().equalTo("name", name, Case.INSENSITIVE).findAll()
            return if (shippingOptionFetch.size > 0) shippingOptionFetch.first() else null
        }

        fun allShippingOptions(realm: Realm): RealmResults<ShippingOption> {
            // Filters out empty names and the literal strings "null" and "(null)", compared
            // case-sensitively. The results stay tied to the given Realm.
            return realm.where<ShippingOption>().notEqualTo("name", "").notEqualTo("name", "null").notEqualTo("name", "(null)").findAll()
        }
    }
}
