/*
 * Checks, without the app running, how Order.updateWithData reads an order map into Realm and how
 * Order.getActiveOrder picks the order to show. Each test writes JSON through store, which
 * converts it with map and, in one transaction, updates the Order with that id or creates it.
 * tearDown deletes every Order and closes the Realm, so no test sees another's rows.
 */
package com.rennolix.orders

import com.rennolix.model.Order
import io.realm.Realm
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the order jobs rest on: an order map read into Order, and which order is the active one. */
class OrderRulesTest {
    /**
     * JUnit makes a new instance for each test, so each test opens its own default Realm and
     * tearDown closes it.
     */
    private val realm = Realm.getDefaultInstance()

    @After
    fun tearDown() {
        realm.executeTransaction { it.delete(Order::class.java) }
        realm.close()
    }

    /** The order map as the Parse SDK hands it over (org.json numbers: 20.0 is a Double, 3 an Integer). */
    private fun map(json: String): Map<String, Any> {
        // Recursively turns JSONObject into Map and JSONArray into List and leaves numbers as
        // org.json parsed them, so 20 stays an Integer and 20.0 a Double.
        fun plain(v: Any?): Any? = when (v) {
            is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
            is org.json.JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
            else -> v
        }
        @Suppress("UNCHECKED_CAST")
        return plain(JSONObject(json)) as Map<String, Any>
    }

    private fun store(id: String, json: String): Order {
        // Reusing a stored Order makes a second store under the same id update it in place;
        // otherwise createObject gives a new one with the id as its key.
        realm.executeTransaction { r -> (Order.getOrderWithID(id, r) ?: r.createObject(Order::class.java, id)).updateWithData(map(json), r) }
        return Order.getOrderWithID(id, realm)!!
    }

    @Test
    fun anOrderMapIsReadIntoTheOrder() {
        val o = store("a", """{"order_number": "1001", "total": 25.24, "order_status": 2, "order_date": "2026-01-02T03:04:05.000Z",
            "delivery_address_detail": {"address": "100 Harbor Way", "lat": 33.801, "lng": -118.195},
            "order_events": [{"timestamp": "2026-01-02T03:05:00.000Z", "value": 1}], "driver": {"first_name": "Sam", "rating": 4.9},
            "eta": {"range_text": "4:00 - 4:15", "display": "On the way", "progress": "Arriving in 5 min"},
            "products": [{"sku_id": "BE-1002", "title": "Harbor Lager", "quantity": 1, "sell_price": 17.99}],
            "line_items": [{"title": "Total", "display": "$25.24"}], "tracking_state": {"current_state": 2, "num_states": 4, "tracking": true}}""")
        // Besides the plain fields, one products entry gives one order item, one line_items entry
        // one line item, and tracking_state.current_state is 2.
        assertEquals(listOf("1001", 25.24, 2, "Sam", "Arriving in 5 min", "On the way", 1, 1, 2),
                listOf(o.orderNumber, o.total, o.currentStatus, o.driverFirstName, o.etaProgressHeader, o.etaStatusText,
                        o.orderItems.size, o.lineItems.size, o.trackingState?.currentState))
        assertEquals(33.801, o.deliveryCoordinates!!.latitude, 1e-9)
        // This order has no order_rating and no failed_status, and needsRating is true for it.
        assertTrue(o.needsRating)
        // A whole-number total arrives as an Integer and is not read; the status must be an integer.
        val whole = store("b", """{"total": 20, "order_status": 3.0}""")
        assertEquals(null to Order.ORDER_STATUS_NONE, whole.total to whole.currentStatus)
    }

    @Test
    fun aFailedStatusIsStoredKeepsItsShownFlagAndGoesWhenTheMapNoLongerHasIt() {
        val o = store("f", """{"order_status": 4, "failed_status": {"id": "e1", "state": "hard"}}""")
        // The map gives no title, so the title comes from Order itself; the state "hard" sets
        // isHardCancelled.
        assertEquals("Looks like we missed you." to true, o.failureInfo?.title to o.isHardCancelled)
        assertFalse(o.needsRating)
        realm.executeTransaction { o.failureInfo!!.hasBeenShown = true }
        // A new map for the same failure id e1 keeps hasBeenShown set, even though its title
        // changed.
        assertTrue(store("f", """{"order_status": 4, "failed_status": {"id": "e1", "state": "hard", "title": "New"}}""").failureInfo!!.hasBeenShown)
        // A map without failed_status clears the stored failure.
        assertNull(store("f", """{"order_status": 2}""").failureInfo)
        // a shipment whose shipping status reports a failure is shown as failed, not as on its way
        assertEquals(Order.ORDER_STATUS_FAILED, store("s", """{"order_status": 2, "shipping": true, "shipping_status": "Failure"}""").currentStatus)
    }

    @Test
    fun theActiveOrderIsTheNewestUnratedOrFailedDeliveryIncludingADeliveredOne() {
        store("old", """{"order_status": 1, "order_date": "2026-01-01T00:00:00.000Z"}""")
        store("delivered", """{"order_status": 3, "order_date": "2026-01-02T00:00:00.000Z"}""")
        // The unrated delivered order is newer than "old" and is chosen over it.
        assertEquals("delivered", Order.getActiveOrder(realm)?.id)
        store("delivered", """{"order_status": 3, "order_rating": 5, "order_date": "2026-01-02T00:00:00.000Z"}""")
        store("shipped", """{"order_status": 0, "shipping": true, "order_date": "2026-01-03T00:00:00.000Z"}""")
        // Once rated, "delivered" drops out, and the newer "shipped" order with status 0 is passed
        // over for "old".
        assertEquals("old", Order.getActiveOrder(realm)?.id)
        store("failed", """{"order_status": 4, "failed_status": {"id": "e2"}, "order_date": "2026-01-04T00:00:00.000Z"}""")
        // The failed order, newest of all, is chosen.
        assertEquals("failed", Order.getActiveOrder(realm)?.id)
    }
}
