/*
 * Models one loyalty tier read by Gson, where fields absent from the JSON keep their initial
 * values, such as the primary color default. Parceling carries only one int, so a rebuilt tier has
 * those defaults.
 */
package com.rennolix.model.loyalty

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class StatusTier : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatusTier> = object : Parcelable.Creator<StatusTier> {
            override fun createFromParcel(parcel: Parcel): StatusTier {
                parcel.readInt()
                return StatusTier()
            }

            override fun newArray(size: Int): Array<StatusTier?> {
                return arrayOfNulls(size)
            }
        }
    }

    @SerializedName("point_value")
    var pointValue: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("title")
    var tierDescriptionTitle: String = ""

    @SerializedName("description")
    val tierDescription: String = ""

    @SerializedName("primary_color")
    var primaryColorHex: String = "#191919"

    @SerializedName("secondary_color")
    var secondaryColorHex: String? = null

    @SerializedName("tertiary_color")
    var tertiaryColorHex: String? = null

    /**
     * Two tiers are equal when their names match, which lets Info.nextStatusTier find the current
     * tier in its sorted list; any non-StatusTier falls to identity comparison and so is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is StatusTier) {
            return name == other.name
        }

        return super.equals(other)
    }
}
