/*
 * Checks two location rules under Robolectric: how DeliveryZoneManager classifies a point against
 * its delivery and shipping polygons, and how Address.getSavedAddressClosestTo picks a saved
 * address from Realm for a device position. The polygons and addresses are built inline, so each
 * case can be traced by hand.
 */
package com.rennolix.address

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng
import com.rennolix.AppTest
import com.rennolix.manager.DeliveryZoneManager
import com.rennolix.manager.DeliveryZoneManager.DeliveryType
import com.rennolix.model.Address
import com.rennolix.model.LocationCoordinate
import com.rennolix.model.RealmDouble
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the address jobs rest on: the zone a point lies in, and the saved address near the device. */
@RunWith(RobolectricTestRunner::class)
class AddressRulesTest : AppTest() {

    /**
     * Takes a flat list of longitude, latitude pairs and swaps each pair into LatLng(lat, lng).
     * For example, ring(2.0, 1.0) gives latitude 1, longitude 2. An odd count leaves a last chunk
     * of one value, and it[1] then throws.
     */
    private fun ring(vararg lngLat: Double) = lngLat.toList().chunked(2).map { LatLng(it[1], it[0]) }

    @Test
    fun aPointIsImmediateInsideADeliveryZoneAndShipsOnlyOutsideTheShippingExclusions() {
        val zones = DeliveryZoneManager()
        // An L-shaped delivery zone (its notch is outside it) and a shipping exclusion area to the east.
        zones.deliveryPolygons.add(ring(0.0, 0.0, 2.0, 0.0, 2.0, 1.0, 1.0, 1.0, 1.0, 2.0, 0.0, 2.0, 0.0, 0.0))
        zones.shippingPolygons.add(ring(3.0, 0.0, 5.0, 0.0, 5.0, 2.0, 3.0, 2.0, 3.0, 0.0))
        // LatLng takes latitude first, so (1.5, 0.5) below is longitude 0.5, latitude 1.5. That
        // point lies in the zone's upper arm, which spans longitude 0 to 1 and latitude 1 to 2.
        assertEquals(DeliveryType.IMMEDIATE, zones.deliveryTypeForLatLng(LatLng(0.5, 0.5)))
        assertEquals(DeliveryType.IMMEDIATE, zones.deliveryTypeForLatLng(LatLng(1.5, 0.5)))
        assertEquals(DeliveryType.SHIPPING, zones.deliveryTypeForLatLng(LatLng(1.5, 1.5))) // the notch
        // Latitude 1, longitude 4 falls inside the shippingPolygons rectangle (longitude 3 to 5),
        // and a point there is INVALID. A point in neither area, as on the next line, gets
        // SHIPPING.
        assertEquals(DeliveryType.INVALID, zones.deliveryTypeForLatLng(LatLng(1.0, 4.0)))
        assertEquals(DeliveryType.SHIPPING, zones.deliveryTypeForLatLng(LatLng(-1.0, -1.0)))
    }

    @Test
    fun theStartPicksTheNearestSavedAddressWithin250Metres() {
        // Coordinates are stored longitude first, then latitude, the same order ring uses. The id
        // doubles as the street address.
        fun saved(id: String, lat: Double) = Address().apply {
            this.id = id; streetAddress = id; isSaved = true
            location = LocationCoordinate().apply { listOf(-118.195, lat).forEach { v -> coordinates.add(RealmDouble().apply { value = v }) } }
        }
        // The device sits 0.0036° south of the "400 m" address (about 400 m) and 0.0018° north of
        // the "200 m" one (about 200 m). The asserts pin the cutoff somewhere between the two.
        val device = Location("gps").apply { latitude = 33.8010; longitude = -118.195 }
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.copyToRealmOrUpdate(saved("400 m", 33.8046)); it.copyToRealmOrUpdate(saved("200 m", 33.7992)) }
            assertEquals("200 m", Address.getSavedAddressClosestTo(device, realm)?.id)
            // Once the nearer address is deleted, only the one about 400 m away is left, and it is
            // too far to be returned.
            realm.executeTransaction { realm.where(Address::class.java).equalTo("id", "200 m").findFirst()!!.deleteFromRealm() }
            assertNull(Address.getSavedAddressClosestTo(device, realm))
        }
    }
}
