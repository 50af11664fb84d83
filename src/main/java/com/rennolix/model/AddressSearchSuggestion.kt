/*
 * An address offered as a floating search view suggestion, parcelled as two strings. Its body text
 * is the display string when one is set; otherwise it is looked up in Realm by ID. The companion
 * builds the default list in a fixed order: home, work, saved, recent, then manual entry. Each
 * Realm use opens and closes its own default instance.
 */
package com.rennolix.model

import android.os.Parcel
import android.os.Parcelable
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import io.realm.Realm

class AddressSearchSuggestion(val addressID: String?, val displayString: String? = null) : SearchSuggestion {

    /**
     * Reads in the same order writeToParcel writes: addressID, then displayString.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString())

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(addressID)
        dest?.writeString(displayString)
    }

    override fun getBody(): String {
        // The display string wins: ("42", "Home") returns "Home" without touching Realm.
        if (displayString.isNullOrEmpty().not()) {
            return displayString!!
        } else if (addressID.isNullOrEmpty().not()) {
            // The label is read before close, so callers need no open Realm of their own.
            val realm = Realm.getDefaultInstance()
            val address = Address.getAddressWithID(addressID!!, realm)
            val addressBody = address?.getTopLabelString()
            realm.close()
            // Empty when no address has this ID or it yields no label.
            return addressBody ?: ""
        } else {
            return ""
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        fun defaultSuggestions(): List<AddressSearchSuggestion> {
            val suggestions = mutableListOf<AddressSearchSuggestion>()
            val realm = Realm.getDefaultInstance()

            val homeAddress = Address.getHomeAddress(realm)
            if (homeAddress != null) {
                // Home and work carry a special-case display string, so their body needs no
                // lookup.
                suggestions.add(AddressSearchSuggestion(homeAddress.id!!, Address.SPECIAL_CASE_HOME))
            } else {
                suggestions.add(addHome)
            }

            val workAddress = Address.getWorkAddress(realm)
            if (workAddress != null) {
                suggestions.add(AddressSearchSuggestion(workAddress.id!!, Address.SPECIAL_CASE_WORK))
            } else {
                suggestions.add(addWork)
            }

            Address.getAllSavedAddresses(realm).forEach {
                suggestions.add(AddressSearchSuggestion(it.id!!, it.customName))
            }

            Address.getAllRecentAddresses(realm).forEach {
                // Recent entries carry only the ID, so each getBody call queries Realm for the
                // label.
                suggestions.add(AddressSearchSuggestion(it.id!!))
            }

            realm.close()

            suggestions.add(manualEntry)

            return suggestions
        }

        /**
         * Shared placeholders with no usable ID, whose text comes from the display string.
         */
        val addHome = AddressSearchSuggestion("", "Add Home")
        val addWork = AddressSearchSuggestion("", "Add Work")
        val manualEntry = AddressSearchSuggestion("", "Manual Entry")

        @JvmField
        val CREATOR = object : Parcelable.Creator<AddressSearchSuggestion> {
            override fun createFromParcel(parcel: Parcel?): AddressSearchSuggestion {
                return AddressSearchSuggestion(parcel!!)
            }

            override fun newArray(size: Int): Array<AddressSearchSuggestion?> {
                return arrayOfNulls(size)
            }
        }
    }
}
