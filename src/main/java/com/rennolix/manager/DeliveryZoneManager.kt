package com.rennolix.manager

import android.content.Context
import com.mapbox.mapboxsdk.geometry.LatLng
import com.rennolix.MainApplication
import com.rennolix.model.DeliveryZonesUpdateEvent
import com.rennolix.model.SessionInfo
import com.rennolix.service.API
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.greenrobot.eventbus.EventBus

class DeliveryZoneManager {

    enum class DeliveryType {
        IMMEDIATE,
        SHIPPING,
        INVALID
    }

    var mapFileName: String? = null
    var mapFileSize = 0

    // Delivery.
    val deliveryCoordinates = ArrayList<List<Any>>()
    val deliveryPolygons = ArrayList<List<LatLng>>()

    // Shipping.
    val shippingCoordinates = ArrayList<List<Any>>()
    val shippingPolygons = ArrayList<List<LatLng>>()

    /**
     * Parsing runs on a new thread, and the result is delivered on the main thread.
     */
    fun loadMapData(deliveryZoneInfo: SessionInfo.DeliveryZoneInfo?): Observable<Boolean> {

        // A null info or URL emits false without any request.
        if (deliveryZoneInfo?.url == null) return Observable.just(false)

        // Clear out coordinates an polygons.
        return API.menuService!!.deliveryZoneFile(deliveryZoneInfo.url!!).subscribeOn(Schedulers.newThread()).flatMap { json ->

            val newCoordinates = ArrayList<List<Any>>()
            val newPolygons = ArrayList<List<LatLng>>()

            // Process json to reveal lat long coordinates for each vertice.
            for (feature in json["features"] as List<Map<String, Any>>)
            {
                // A missing or differently typed field throws a cast exception, and the Observable
                // ends with an error instead of emitting true.
                val geometry = feature["geometry"] as Map<String, Any>
                val geometryType = geometry["type"] as String

                // Check if it is a polygon.
                if (geometryType != "Polygon")
                    continue

                // Obtain coordinates and store as raw values and polygon values.
                val coordinates = (geometry["coordinates"] as List<Any>)[0] as List<List<Double>>
                // Rings of two or fewer positions enclose no area and are dropped.
                if (coordinates.size <= 2)
                    continue

                // Store the coordinates.
                newCoordinates.add(coordinates)

                // Store the polygon.
                val latlngPoly = ArrayList<LatLng>()
                for (coordinate in coordinates) {
                    if (coordinate.size >= 2) {

                        // GeoJSON positions are [longitude, latitude], so [151.2, -33.8] becomes
                        // LatLng(-33.8, 151.2).
                        val latlng = LatLng(coordinate[1], coordinate[0])
                        latlngPoly.add(latlng)
                    }
                }
                newPolygons.add(latlngPoly)
            }
            synchronized(deliveryPolygons) {
                deliveryCoordinates.clear()
                deliveryCoordinates.addAll(newCoordinates)
                deliveryPolygons.clear()
                deliveryPolygons.addAll(newPolygons)
            }

            // Call on event bus that the coordinates and polygons have been updated.
            EventBus.getDefault().post(DeliveryZonesUpdateEvent(this))

            // Only delivery zones are cached. Shipping data is not.
            cacheGeoJSON(json)
            Observable.just(true)
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This parses the same way as loadMapData but fills the shipping lists.
     */
    fun loadShippingMapData(deliveryZoneInfo: SessionInfo.DeliveryZoneInfo?): Observable<Boolean> {

        if (deliveryZoneInfo?.url == null) return Observable.just(false)

        // Clear out coordinates an polygons.
        return API.menuService!!.deliveryZoneFile(deliveryZoneInfo.url!!).subscribeOn(Schedulers.newThread()).flatMap { json ->

            shippingCoordinates.clear()
            shippingPolygons.clear()

            // Process json to reveal lat long coordinates for each vertice.
            for (feature in json["features"] as List<Map<String, Any>>)
            {
                val geometry = feature["geometry"] as Map<String, Any>
                val geometryType = geometry["type"] as String

                // Check if it is a polygon.
                if (geometryType != "Polygon")
                    continue

                // Obtain coordinates and store as raw values and polygon values.
                val coordinates = (geometry["coordinates"] as List<Any>)[0] as List<List<Double>>
                if (coordinates.size <= 2)
                    continue

                // Store the coordinates.
                shippingCoordinates.add(coordinates)

                // Store the polygon.
                val latlngPoly = ArrayList<LatLng>()
                for (coordinate in coordinates) {
                    if (coordinate.size >= 2) {

                        val latlng = LatLng(coordinate[1], coordinate[0])
                        latlngPoly.add(latlng)
                    }
                }
                shippingPolygons.add(latlngPoly)
            }

            // Call on event bus that the coordinates and polygons have been updated.
            EventBus.getDefault().post(DeliveryZonesUpdateEvent(this))
            Observable.just(true)
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * This is best effort. Any failure is swallowed and does not change the loaded zones.
     */
    private fun cacheGeoJSON(geoJSONMap: Map<String, Any?>)
    {
        try
        {
            val file = File(MainApplication.context.getDir("data", Context.MODE_PRIVATE), "deliveryGeoJSON")

            val out = ObjectOutputStream(FileOutputStream(file))
            out.writeObject(geoJSONMap)
            out.flush()
            out.close()
        }
        catch(e: Exception)
        {
        }
        catch (e: NoClassDefFoundError)
        {
            // Not the most useful if it is caught.
        }
    }

    private fun loadCachedGeoJSON(): Map<String, Any?>? {

        try {
            val fis = ObjectInputStream(FileInputStream("deliveryGeoJSON"))
            val map = fis.readObject() as? Map<String, Any?>
            fis.close()
            return map
        }
        catch (e: Exception)
        {
            return null
        }
    }

    /*
    *
    * Returns true if the coordinate provided is within a delivery area on the
    * delivery zones map data. Otherwise it returns false if it not within in one.
    *
    * It doesn't handle multi polygons at the moment.
     */
    fun isValidDeliveryLatLng(latLng: LatLng): Boolean {

        // Check if it within any of the polygons, if it is return true.
        var inAPoly = false

        // The loop does not stop at the first hit. The result is true if any polygon contains the
        // point, and false when there are none.
        for(poly in synchronized(deliveryPolygons) { ArrayList(deliveryPolygons) }) {

            if (isPointInPolygon(latLng, poly)) {
                inAPoly = true
            }
        }
        return inAPoly
    }

    /*
   *
   * Returns true if the coordinate provided is outside every polygon of the
   * shipping zones map data. Otherwise it returns false if it is within one.
   *
   * It doesn't handle multi polygons at the moment.
    */
    fun isValidShippingLatLng(latLng: LatLng): Boolean {

        // Check if it within any of the polygons, if it is return false.
        var inAPoly = false

        for(poly in shippingPolygons) {

            if (isPointInPolygon(latLng, poly)) {
                inAPoly = true
            }
        }
        // Shipping polygons act as exclusion areas. The point qualifies when it lies in none of
        // them, so an empty list accepts every point.
        return !inAPoly
    }

    fun deliveryTypeForLatLng(latLng: LatLng): DeliveryType {

        // Delivery is checked first, so a point inside a delivery zone is IMMEDIATE even if it
        // also qualifies for shipping.
        if (isValidDeliveryLatLng(latLng))
            return DeliveryType.IMMEDIATE

        if (isValidShippingLatLng(latLng))
            return DeliveryType.SHIPPING

        return DeliveryType.INVALID
    }

    /**
     * Cast a ray from the vertice statement. How many times does it intersect
     * the polygon. If it is an even number then its outside, if its an odd
     * number then it is inside.
     */
    private fun isPointInPolygon(tap: LatLng, vertices: List<LatLng>): Boolean {

        var intersectCount = 0
        // This checks the edges between consecutive vertices only. A closed GeoJSON ring repeats
        // its first point at the end, so 5 positions give the 4 edges of a square. An empty list
        // gives an empty range, which counts as outside.
        for (vertex in 0..vertices.size - 1 - 1) {

            // Check if the ray casted from the y axis on the lat/long, moving down to the
            // right before hitting the edge.
            if (rayCastIntersect(tap, vertices[vertex], vertices[vertex+1]))
                intersectCount++
        }
        // For example, 3 crossings means the point is inside.
        return ((intersectCount % 2) == 1) // odd = inside, even = outside
    }

    private fun rayCastIntersect(tap: LatLng, vertA: LatLng, vertB: LatLng): Boolean {

        val aY = vertA.latitude
        val bY = vertB.latitude
        val aX = vertA.longitude
        val bX = vertB.longitude
        val pY = tap.latitude
        val pX = tap.longitude

        // An edge lying wholly above, wholly below or wholly west of the point cannot meet a ray
        // cast east from it.
        if ((aY > pY && bY > pY || aY < pY && bY < pY) || (aX < pX && bX < pX))
            return false // its cannot cross the left and right side of a rectangle

        val m = (aY-bY)/(aX-bX) // Rise over run.
        val bee = (-aX) * m + aY // y = mx + c
        val x = if (aX == bX) aX else (pY - bee) / m // calculate the x from the latitude of the tap point (a north-south edge is at its own x).

        // The ray runs toward increasing longitude, so only crossings east of the point count.
        val rayCast = x > pX
        return rayCast
    }

    companion object {

        val tag = DeliveryZoneManager::class.java.simpleName
        @get:JvmName("instanceValue") val instance = DeliveryZoneManager()
        @JvmStatic fun getInstance() = instance
    }
}
