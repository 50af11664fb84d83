/*
 * Models the loyalty summary and keeps the last fetched one in the companion. The info observable
 * fetches it from the order service, stores each response as the instance on an io thread, and
 * emits it on the Android main thread. Parceling carries one int, so a rebuilt Info holds
 * defaults.
 */
package com.rennolix.model.loyalty

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.rennolix.service.API

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class Info : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Info> = object : Parcelable.Creator<Info> {
            override fun createFromParcel(parcel: Parcel): Info {
                parcel.readInt()
                return Info()
            }

            override fun newArray(size: Int): Array<Info?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * JvmName on the getter keeps it from clashing on the JVM with the explicit getInstance
         * method.
         */
        @get:JvmName("instanceValue") var instance = Info()
            private set
        @JvmStatic fun getInstance() = instance

        /**
         * Each access builds a new chain, and orderService must be non-null or the !! throws.
         */
        val info: Observable<Info> get() {
            return API.orderService!!
                .getLoyaltyInfo()
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .flatMap { respone ->
                    instance = respone
                    Observable.just(instance)
                }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    @SerializedName("points")
    val points: Int = 0

    @SerializedName("title")
    val infoTitle: String? = null

    @SerializedName("description")
    val infoDescription: String? = null

    @SerializedName("current_status")
    val currentStatusTier: StatusTier? = null

    /**
     * Sorts by pointValue, returns the lowest tier when there is no current one, and finds the
     * current tier by name through StatusTier.equals. With tiers at 0, 500 and 1000 and the
     * current at 500, index 1 yields the 1000 tier; the top tier or an unmatched one yields null.
     */
    val nextStatusTier: StatusTier?
        get() {
            val statusTiers = statusTiers.sortedBy { it.pointValue }
            val thisStatusTier = currentStatusTier

            if (thisStatusTier == null && statusTiers.isNotEmpty()) {
                return statusTiers.first()
            }

            val index = statusTiers.indexOf(thisStatusTier)

            if (index == -1 || index == statusTiers.size - 1) {
                return null
            }

            return statusTiers.getOrNull(index + 1)
        }

    @SerializedName("status_tiers")
    val statusTiers: List<StatusTier> = mutableListOf()

    @SerializedName("loyalty_actions")
    val actions: List<Action> = mutableListOf()
}
