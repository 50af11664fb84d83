package com.rennolix.orders

import com.rennolix.Fixtures
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Orders for the tests, placed through the backend stand-in as the app's checkout places them: a card
 * added with the addCard cloud function, then the checkout route. The stand-in advances an order one
 * status every ORDER_STEP_SECONDS (20 s, its default) after it was placed, so [place] can set the
 * time it was placed back by whole steps, as if the order had been placed that long ago.
 */
object OrderFixtures {
    const val STEP_MS = 20_000L

    /** A signed-up user with the in-zone address saved and a default card. */
    fun customer(): Fixtures.User = Fixtures.newUser().also { user ->
        Fixtures.saveAddress(user)
        Fixtures.addCard(user)
    }

    /** Places an order of [skus] (one each) at the in-zone address; [stepsAgo] steps back in time. Gives the order map. */
    fun place(user: Fixtures.User, stepsAgo: Double = 0.0, vararg skus: String = arrayOf("BE-1002")): JSONObject {
        val a = Fixtures.HARBOR_WAY
        val body = JSONObject(mapOf("orderList" to skus.associateWith { 1 }, "address" to a.getString("street_address"),
                "city" to a.getString("city"), "state" to a.getString("state"), "zip" to a.getString("zip_code"),
                "lat" to a.getDouble("lat"), "lng" to a.getDouble("lng")))
        val c = URL("http://127.0.0.1:1337/webhook/create/v2").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("X-Parse-Session-Token", user.sessionToken)
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        val answer = JSONObject(c.inputStream.bufferedReader().use { it.readText() })
        val order = answer.optJSONObject("success") ?: error("checkout: $answer")
        if (stepsAgo > 0) setPlaced(order.getString("_id"), System.currentTimeMillis() - (stepsAgo * STEP_MS).toLong())
        return order
    }

    /** Moves the time the order was placed, as the backend's operator could (master key). */
    fun setPlaced(orderID: String, at: Long) {
        Fixtures.parse("PUT", "classes/Order/$orderID", JSONObject(mapOf("placedAt" to at)), master = true)
    }

    /** The courier's report that the delivery could not be made (the stand-in's dispatch route). */
    fun fail(orderID: String, title: String, description: String) {
        val c = URL("http://127.0.0.1:1337/dispatch/orders/$orderID/failed").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(JSONObject(mapOf("title" to title, "description" to description)).toString().toByteArray()) }
        check(c.responseCode == 200) { "fail $orderID: ${c.responseCode}" }
    }

    fun orderMap(user: Fixtures.User, orderID: String): JSONObject =
            Fixtures.parse("POST", "functions/getOrder", JSONObject(mapOf("orderID" to orderID)), user.sessionToken).getJSONObject("result")
}
