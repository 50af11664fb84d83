/*
 * Holds a voucher or account-credit promo, stored in Realm with its code as the key. It is filled
 * either by Gson, through the serialized names, or from a response map. The value_type decides
 * which keys are read. Credit promos can be turned back into a map with toAccountBalanceValues.
 */
package com.rennolix.model

import com.google.gson.annotations.SerializedName
import com.rennolix.util.getNumberForKey
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Represents a voucher/promo
 */
open class Promo(code: String? = null) : RealmObject() {
    @PrimaryKey
    var code: String? = null
    @SerializedName("value_type") var valueType: String? = null
    @SerializedName("desc") var display: String? = null
    @SerializedName("label") var label: String? = null
    @SerializedName("val") var value: Double? = null
    var expirationDate: Date? = null

    @SerializedName("display") var accountBalanceLabel: String? = null
    @SerializedName("balance") var accountBalanceValue: Double? = null

    init {
        this.code = code
    }

    companion object {

        /**
         * Returns the first promo whose code matches, or null when none is stored.
         */
        fun getPromoWithCode(code: String, realm: Realm): Promo? {
            val matching = realm.where(Promo::class.java).equalTo("code", code).findAll()
            return if (matching.size > 0) matching.first() else null

        }
    }

    fun updateWithResponse(response: Map<String, Any>): Unit {
        valueType = response["value_type"] as? String
        if (valueType == "credit") {
            updateWithAccountBalanceResponse(response)
        } else {
            // A missing "val" becomes 0.0, not null.
            value = response.getNumberForKey("val")?.toDouble() ?: 0.0
            expirationDate = response["expDate"] as? Date
            label = response["label"] as? String
            display = response["desc"] as? String
        }
    }

    fun updateWithAccountBalanceResponse(response: Map<String, Any>): Unit {
        valueType = "credit"
        value = 0.0
        // "balance" takes priority over "val". If both are missing, value ends up null.
        value = response.getNumberForKey("balance")?.toDouble() ?: response.getNumberForKey("val")?.toDouble()
        expirationDate = response["expires"] as? Date
        display = null
        label = response["display"] as? String
    }

    fun toAccountBalanceValues(): Map<String, Any> {
        val values = hashMapOf<String, Any>()
        // The same amount is written under both "val" and "value". A null amount is written as
        // 0.0.
        values.put("val", value ?: 0.0)
        values.put("value", value ?: 0.0)
        // Fields that are null are left out of the map.
        label?.let { values.put("display", it) }
        code?.let { values.put("code", it) }
        valueType?.let { values.put("value_type", it) }

        return values
    }

    /**
     * Moves the Gson-filled "display" and "balance" fields into label and value. Each is moved
     * only when it is not null.
     */
    fun copyAccountBalanceVarsIntoPlace(): Unit {
        accountBalanceLabel?.let { label = it }
        accountBalanceValue?.let { value = it }
    }
}
