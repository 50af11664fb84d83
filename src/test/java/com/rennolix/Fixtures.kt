package com.rennolix

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.parse.ParseUser
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import sun.misc.Unsafe

/**
 * Users for the tests, made through the backend stand-in's Parse REST API as a past run of the app
 * would have left them, and the device state of an app that is already signed in.
 */
object Fixtures {
    const val PARSE = "http://127.0.0.1:1337/parse/"
    const val PASSWORD = "secret123"

    /** A point inside the delivery zone (stubs/server/data/addresses.json, address.1001). */
    val HARBOR_WAY = JSONObject("""{"street_address": "100 Harbor Way", "city": "Harbor City", "state": "CA",
        "zip_code": "90701", "name": "100 Harbor Way", "lat": 33.8010, "lng": -118.1950, "mapbox_id": "address.1001",
        "type": 0, "icon_type": 0, "saved": true, "recent": false}""")

    class User(val id: String, val email: String, val sessionToken: String, val mobile: String)

    /**
     * Signs up a user whose profile passes the app's checks (names, e-mail, birthday over 21, mobile,
     * mobileVerified); [fields] replace or add fields (a null value leaves the field out).
     */
    fun newUser(vararg fields: Pair<String, Any?>): User {
        val email = "u${UUID.randomUUID().toString().take(12)}@example.com"
        val body = JSONObject(mapOf("username" to email, "password" to PASSWORD, "email" to email, "firstname" to "Test",
                "lastname" to "User", "birthday" to "07/04/1990", "mobileVerified" to true))
        fields.forEach { (k, v) -> if (v == null) body.remove(k) else body.put(k, v) }
        // The backend refuses a mobile number another account has: draw again
        val givenMobile = fields.any { it.first == "mobile" }
        repeat(5) {
            if (!givenMobile) body.put("mobile", newMobile())
            val answer = runCatching { parse("POST", "users", body) }
            if (answer.isSuccess || givenMobile || "reason" !in answer.exceptionOrNull()!!.message!!) {
                val user = answer.getOrThrow()
                return User(user.getString("objectId"), body.optString("email"), user.getString("sessionToken"), body.optString("mobile"))
            }
        }
        error("no free mobile number")
    }

    /** A valid US mobile number no fixture is likely to have used. */
    fun newMobile(): String = listOf("213", "310", "323", "424", "562", "626", "714", "818").random() + (2000000..9999999).random()

    /** Saves [address] (default: inside the zone) for [user] with the app's saveAddress cloud function. */
    fun saveAddress(user: User, address: JSONObject = HARBOR_WAY): JSONObject =
            parse("POST", "functions/saveAddress", JSONObject(address.toString()).put("client_id", UUID.randomUUID().toString()), user.sessionToken)

    /** Calls the Parse REST API; [token] is a session token. Throws with the server's answer on an error. */
    fun parse(method: String, path: String, body: JSONObject? = null, token: String? = null, master: Boolean = false): JSONObject {
        val c = URL(PARSE + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("X-Parse-Application-Id", "rennolix")
        c.setRequestProperty("X-Parse-Client-Key", "rennolix")
        if (master) c.setRequestProperty("X-Parse-Master-Key", "rennolix-local-master")
        token?.let { c.setRequestProperty("X-Parse-Session-Token", it) }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val ok = c.responseCode < 300
        val text = (if (ok) c.inputStream else c.errorStream).bufferedReader().use { it.readText() }
        check(ok) { "$method $path: ${c.responseCode} $text" }
        return JSONObject(text.ifEmpty { "{}" })
    }

    /** What the stand-in recorded instead of sending (kind "mail", "sms", "customerio") to [name], oldest first. */
    fun recorded(kind: String, name: String): List<JSONObject> {
        val dir = File("stubs/server/runtime")
        return File(dir, kind).listFiles { f -> f.name.endsWith("-$name.json") }.orEmpty().sortedBy { it.name }.map { JSONObject(it.readText()) }
    }

    /** Runs the device until the app has set itself going (service discovery, Parse, REST clients). */
    fun awaitAppInit() {
        val end = System.currentTimeMillis() + 20000
        while (!MainApplication.initComplete) {
            check(System.currentTimeMillis() < end) { "the app did not initialise" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The device as a past run left it: [user] signed in to the app's Parse client. Call before
     * host.launch; the app then starts signed in.
     */
    fun signIn(user: User) {
        awaitAppInit()
        ParseUser.become(user.sessionToken)
    }

    /** A Visa ending in [last4] added to [user]'s cards through the addCard cloud function, as the card list adds one. */
    fun addCard(user: User, last4: String = "4242") {
        parse("POST", "functions/addCard", JSONObject(mapOf("brand" to "Visa", "last4" to last4, "exp_month" to 4, "exp_year" to 2030)), user.sessionToken)
    }

    /** A new user with the address above saved, signed in on a device standing there. Call before host.launch. */
    fun signedInAtHome(): User = newUser().also { user ->
        saveAddress(user)
        deviceAt()
        signIn(user)
    }

    /**
     * Location permission granted earlier (unless not [granted]), Play services present and the device
     * at [lat]/[lng] (default: the address above), so the start finds the nearby saved address.
     */
    fun deviceAt(lat: Double = HARBOR_WAY.getDouble("lat"), lng: Double = HARBOR_WAY.getDouble("lng"), granted: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        // Play services, which a device has and Robolectric doesn't: the app's availability check answers SUCCESS
        val field = GoogleApiAvailability::class.java.getDeclaredField("zab")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), object : GoogleApiAvailability() {
            override fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS
        })
    }
}
