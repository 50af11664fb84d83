/*
 * Describes one loyalty action as Gson maps it from JSON, and passes through a Parcel by writing a
 * single int that createFromParcel reads back before returning a new Action with default field
 * values.
 */
package com.rennolix.model.loyalty

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Action : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Action> = object : Parcelable.Creator<Action> {
            override fun createFromParcel(parcel: Parcel): Action {
                // Reading the int keeps the parcel position matched to what writeToParcel wrote.
                parcel.readInt()
                return Action()
            }

            override fun newArray(size: Int): Array<Action?> {
                return arrayOfNulls(size)
            }
        }
    }

    @SerializedName("points")
    var points: Int = 0

    @SerializedName("completed")
    var isCompleted: Boolean = false

    /**
     * Filled from the JSON key event; since it is lateinit, reading it before it is assigned
     * throws, as on a parcelled copy.
     */
    @SerializedName("event")
    lateinit var id: String

    @SerializedName("title")
    lateinit var title: String

    @SerializedName("description")
    lateinit var actionDescription: String

    @SerializedName("call_to_action")
    lateinit var callToAction: String

    @SerializedName("deep_link")
    var deeplink: String? = null

    @SerializedName("link")
    var link: String? = null
}
