/*
 * Flattens a model address into a request object whose snake_case fields carry @SerializedName
 * keys for JSON. The constructor copies every value once, turning dates into ISO strings and the
 * location into lat and lng. Later edits to the source address do not reach this object.
 */
package com.rennolix.model.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.rennolix.util.toISOString
import io.realm.annotations.PrimaryKey

class Address(address: com.rennolix.model.Address) {
    @SerializedName("icon_type")
    @Expose
    var icon_type: Int = 0

    @PrimaryKey
    @SerializedName("client_id")
    @Expose
    var client_id: String? = null
    @SerializedName("mapbox_id")
    @Expose
    var mapbox_id: String? = null
    @SerializedName("special_case")
    @Expose
    var special_case: String? = null
    @SerializedName("name")
    @Expose
    var name: String? = null
    @SerializedName("custom_name")
    @Expose
    var custom_name: String? = null
    @SerializedName("street_address")
    @Expose
    var street_address: String? = null
    @SerializedName("unit_number")
    @Expose
    var unit_number: String? = null
    @SerializedName("zip_code")
    @Expose
    var zip_code: String? = null
    @SerializedName("city")
    @Expose
    var city: String? = null
    @SerializedName("state")
    @Expose
    var state: String? = null
    @SerializedName("delivery_notes")
    @Expose
    var delivery_notes: String? = null
    @SerializedName("type")
    @Expose
    var type: Int = 0
    @SerializedName("saved")
    @Expose
    var saved: Boolean = false
    @SerializedName("recent")
    @Expose
    var recent: Boolean = false
    @SerializedName("date_created")
    @Expose
    var date_created: String? = null
    @SerializedName("date_modified")
    @Expose
    var date_modified: String? = null
    @SerializedName("date_last_ordered")
    @Expose
    var date_last_ordered: String? = null
    /**
     * Starts at 0.0, but the init block always overwrites it from location or fails first.
     */
    @SerializedName("lat")
    @Expose
    var lat: Double = 0.toDouble()
    @SerializedName("lng")
    @Expose
    var lng: Double = 0.toDouble()

    init {
        icon_type = -1
        client_id = address.id
        mapbox_id = address.mapboxID
        special_case = address.specialCase
        name = address.name
        custom_name = address.customName
        street_address = address.streetAddress
        unit_number = address.unitNumber
        zip_code = address.zipCode
        city = address.city
        state = address.state
        delivery_notes = address.deliveryNotes
        type = address.type
        saved = address.isSaved
        recent = address.isRecent
        icon_type = address.iconType

        // Each date is converted only when present; a null date leaves its field null rather than
        // failing.
        date_created = address.dateCreated?.toISOString()
        date_modified = address.dateModified?.toISOString()
        date_last_ordered = address.dateLastOrdered?.toISOString()

        // Location is required: a null location makes !! throw NullPointerException, so the
        // constructor fails and no request is built.
        lat = address.location!!.latitude
        lng = address.location!!.longitude

    }

}
