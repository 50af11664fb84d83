package com.rennolix.model

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import com.mapbox.mapboxsdk.geometry.LatLng as MapboxLatLng

/**
 * <p>
 * Object used to represent a location's coordinates, specifically longitude and latitude.
 * </p>
 */
open class LocationCoordinate: RealmObject() {

    companion object {
        /**
         * Log tag for this class.
         */
        val tag = "LocationCoordinate"
    }

    /**
     * The coordinates that make up this location. 0th index is the longitude, and 1st index
     * the latitude.
     */
    @SerializedName("coordinates")
    @Expose
    var coordinates: RealmList<RealmDouble>

    /**
     * Starting with an empty list keeps the getters away from a null list. An empty list then
     * reads as latitude 0.0 and longitude 0.0.
     */
    init {
        // Initialize coordinates list
        coordinates = RealmList()
    }

    /**
     * Get the latitude of this location
     */
    val latitude: Double
        get() = try { coordinates[1]!!.value } catch (nex: Exception) { 0.0 }

    /**
     * Get the longtude of this location
     */
    val longitude: Double
        get() = try { coordinates[0]!!.value } catch (nex: Exception) { 0.0 }

    /**
     * @return A latlng of coordinates
     */
    fun toLatLng(): LatLng {
        // The Google LatLng clamps latitude to [-90, 90] and wraps longitude, so a longitude of
        // 190 becomes -170.
        return try { LatLng(latitude, longitude) } catch (nex: Exception) { LatLng(0.0, 0.0)  }
    }

    /**
     * @return A mapbox latlng
     */
    fun toMapboxLatLng(): MapboxLatLng {
        // If the Mapbox constructor rejects the values, (0, 0) is returned.
        return try { MapboxLatLng(latitude, longitude) } catch (nex: Exception) { MapboxLatLng(0.0, 0.0)  }
    }

    /**
     * Values print in stored order, longitude first, with a trailing comma, for example "(-122.4,
     * 37.8, )".
     */
    override fun toString(): String {
        var string = super.toString()
        coordinates?.also {
            string += " ("
            for (coordinate in it) {
                string += "${coordinate.value}, "
            }
            string += ")"
        }
        return string
    }

    /**
     * Calculate the distance from this coordinate to the given location. It use percision from
     * the location's coordinates.
     *
     * @param location Location object usually from GPS or last known location
     * @return The distance from the coordinate in meters.
     */
    fun distanceTo(location: Location) = distanceTo(location.latitude, location.longitude)

    /**
     * Calculate the distance from this coordinate to the given coordinate.
     *
     * @param otherLocationCoordinate Some other coordinate
     * @return The distance from the coordinate in meters.
     */
    fun distanceTo(otherLocationCoordinate: LocationCoordinate) = distanceTo(otherLocationCoordinate.latitude, otherLocationCoordinate.longitude)

    /**
     * Calculate the distance from this coordinate to the given location.
     *
     * @param latitude Latitude component of coordinate
     * @param longitude Longitude component of coordinate
     * @return The distance from the coordinate in meters.
     */
    fun distanceTo(latitude: Double, longitude: Double) = distanceTo(LatLng(latitude, longitude))

    /**
     * Calculate the distance from this coordinate to the given location.
     *
     * @param latLng Some latlng
     * @return The distance from the coordinate in meters.
     */
    fun distanceTo(latLng: LatLng): Float {
        // Missing coordinates read as (0, 0), so the distance is then measured from that point
        // rather than failing.
        try {
            // A one-element array receives only the distance in meters; a longer array would also
            // receive bearings.
            val distance = FloatArray(1)
            Location.distanceBetween(latitude, longitude, latLng.latitude, latLng.longitude, distance)
            return distance[0]
        } catch (e: Exception) {
            // Float.MAX_VALUE on failure makes this coordinate sort last when ordering by nearest.
            return Float.MAX_VALUE
        }
    }

}
