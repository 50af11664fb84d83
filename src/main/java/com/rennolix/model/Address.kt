/*
 * Stores a geocoded place as a Realm record that Gson can also read and write, and keeps the
 * user's own data on it, such as saved or recent flags, notes, a custom name and a Home or Work
 * special case. A geocoding feature map fills the place fields through updateWithResponse and
 * streetAddressFromResponse, and the update methods copy place or user data from another instance.
 * Companion queries return saved, recent, Home and Work records from a Realm, and can pick the
 * stored address nearest a device location. The companion also keeps the chosen delivery address
 * ID and its delivery type in memory, and writes its coordinates to preferences.
 */
package com.rennolix.model

import android.location.Location
import android.util.Log
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.parse.ParseUser
import com.rennolix.MainApplication
import com.rennolix.R
import com.rennolix.manager.DeliveryZoneManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Address() : RealmObject() {
	@PrimaryKey
	@SerializedName("client_id")
	@Expose
	var id : String? = null

	@SerializedName("unit_number")
	@Expose
	var unitNumber : String? = null

	@SerializedName("_id")
	@Expose
	var serverID : String? = null

	@SerializedName("mapbox_id")
	@Expose
	var mapboxID : String? = null

	@SerializedName("name")
	@Expose
	var name : String? = null

	@SerializedName("state")
	@Expose
	var state : String? = null

	@SerializedName("street_address")
	@Expose
	var streetAddress : String? = null

	@SerializedName("zip_code")
	@Expose
	var zipCode : String? = null

	@SerializedName("city")
	@Expose
	var city : String? = null

	@SerializedName("location")
	@Expose
	var location : LocationCoordinate? = LocationCoordinate()

	@SerializedName("date_created")
	@Expose
	var dateCreated : Date? = null

	@SerializedName("date_modified")
	@Expose
	var dateModified : Date? = null

	@SerializedName("date_last_ordered")
	@Expose
	var dateLastOrdered : Date? = null

	@SerializedName("custom_name")
	@Expose
	var customName : String? = null

	@SerializedName("type")
	@Expose
	var type : Int = 0

	@SerializedName("saved")
	@Expose
	var isSaved : Boolean = false

	@SerializedName("recent")
	@Expose
	var isRecent : Boolean = false

	@SerializedName("delivery_notes")
	@Expose
	var deliveryNotes : String? = null

	@SerializedName("special_case")
	@Expose
	var specialCase : String? = null

	@SerializedName("icon_type")
	@Expose
	var iconType : Int = -1

	/**
	 * Copies only the place fields, including the location reference, so user fields on this
	 * record such as notes, flags, custom name and special case stay as they are.
	 */
	fun updateWithAddress(otherAddress: Address) {
		this.mapboxID = otherAddress.mapboxID
		this.name = otherAddress.name
		this.streetAddress = otherAddress.streetAddress
		this.zipCode = otherAddress.zipCode
		this.city = otherAddress.city
		this.state = otherAddress.state
		this.location = otherAddress.location
		this.type = otherAddress.type
	}

	fun updateUserSpecificDataWithAddress(otherAddress: Address) {
		this.unitNumber = otherAddress.unitNumber
		if (otherAddress.isSaved || otherAddress.isRecent) {
			this.deliveryNotes = otherAddress.deliveryNotes
		} else {
			this.deliveryNotes = otherAddress.deliveryNotes
		}

		// The icon is taken from the other address only when this record is not saved and has no
		// Home or Work special case, so an icon already chosen for such a record is kept.
		if (!isSaved) {
			if (this.specialCase.isNullOrEmpty()) {
				this.iconType = otherAddress.iconType
			}
		}
	}

	/**
	 * Needs a string "id" in the response, because the cast fails on a missing or non-string
	 * value. Creating RealmDouble objects needs an open write transaction on realm. It also relies
	 * on location being non-null, which its default value gives.
	 */
	fun updateWithResponse(response: Map<String, Any?>, realm: Realm) {
		this.mapboxID = response["id"] as String

		val geo  = response["geometry"] as? Map<String, Any?>
		val pointStuff = geo?.get("coordinates")

		if (pointStuff is List<*>) {
			// GeoJSON coordinates come as [longitude, latitude], and the stored list keeps that
			// order: element 0 first, element 1 second.
			val latitude = (pointStuff[1] as Number).toDouble()
			val longitude = (pointStuff[0] as Number).toDouble()

			// Clearing first makes a new response replace the old pair of coordinates instead of
			// adding to it.
			this.location!!.coordinates.clear()
			val storedLatitude = realm.createObject<RealmDouble>(RealmDouble::class.java)
			val storedLongitude = realm.createObject<RealmDouble>(RealmDouble::class.java)
			storedLatitude.value = latitude
			storedLongitude.value = longitude
			this.location!!.coordinates.add(storedLongitude)
			this.location!!.coordinates.add(storedLatitude)
		}

		this.streetAddress = streetAddressFromResponse(response)
		// The type comes from the text before the first dot of the Mapbox ID. For example,
		// "poi.123" gives "poi", which maps to TYPE_POI. "address.45" gives TYPE_ADDRESS, and an
		// ID with no dot is treated as "address".
		val typeName = if (this.mapboxID != null) {
			if (this.mapboxID!!.contains(".", true)) {
				this.mapboxID!!.substring(0, this.mapboxID!!.indexOf(".", 0, true))
			} else {
				"address"
			}
		} else {
			"address"
		}

		this.type = Address.typeFromString(typeName)
		// An icon type of -1 means none has been set yet, so an icon that already exists survives
		// a refresh.
		if (this.iconType == -1) {
			this.iconType = Address.iconTypeForType(this.type)
		}


		// The street address is only a fallback name, and a string "text" entry in the response
		// replaces it.
		this.name = this.streetAddress

		val maybeName = response["text"]
		if (maybeName is String) {
			this.name = maybeName
		}

		val context = response["context"] as? List<Map<String, Any?>>
		context?.forEach {
			val contextID = it["id"] as? String
			val contextText = it["text"] as? String

			if (contextID != null && contextText != null) {
				when {
					// Context IDs are matched by prefix, ignoring case. For example, an entry with
					// id "place.9" sets city, one starting with "postcode" sets zipCode, and one
					// starting with "region" sets state.
					contextID.startsWith("place", true) -> this.city = contextText
					contextID.startsWith("postcode", true) -> this.zipCode = contextText
					contextID.startsWith("region", true) -> this.state = contextText
					else -> {}
				}
			}
		}

		// This branch runs only on the first fill of a record that has no dateCreated. It resets
		// the icon from the type and builds the ID, which is safe with !! because mapboxID was set
		// from a non-null cast above.
		if (this.dateCreated == null) {
			this.dateCreated = Date()
			this.dateModified = this.dateCreated
			this.iconType = Address.iconTypeForType(this.type)

			this.id = Address.generateID(this.mapboxID!!)
		}

		Log.i(tag, toString())
	}

	companion object {
		val tag : String = "Address"
		/**
		 * Shared empty instance that getObservableAddressClosestTo emits in place of null.
		 */
		val none : Address = Address()

		val acceptableDistanceInMeters : Double = 250.0
		val tooSmallToMatter : Double = 3.0

		val SPECIAL_CASE_WORK : String = "Work"
		val SPECIAL_CASE_HOME : String = "Home"

		val TYPE_ADDRESS : Int = 0
		val TYPE_POI : Int = 1

		val ICON_TYPE_DEFAULT : Int = 0
		val ICON_TYPE_RESIDENCE : Int = 1
		val ICON_TYPE_BUSINESS : Int = 2

		/**
		 * Only the ID is held, in memory, and getDeliveryAddress looks up the record again in the
		 * Realm that the caller passes.
		 */
		private var deliveryAddressID: String? = null
		/**
		 * The getter is renamed for the JVM so that it does not clash with the explicit static
		 * getDeliveryType() beside it.
		 */
		@get:JvmName("deliveryTypeValue") var deliveryType = DeliveryZoneManager.DeliveryType.INVALID
		@JvmStatic fun getDeliveryType() = deliveryType

		fun newAddressWithMapboxID(mapboxID: String): Address {
			val a = Address()
			a.id = Address.generateID(mapboxID)
			a.dateCreated = Date()
			a.dateModified = a.dateCreated
			return a
		}

		fun getDeliveryAddress(realm : Realm) : Address? {
			if (deliveryAddressID != null) {
				return getAddressWithID(deliveryAddressID!!, realm)
			}
			return null
		}

		// Remembers the delivery address and stores its coordinates in the preferences
		fun setDeliveryAddress(address : Address?) {
			if (address != null && address.id != null) {
				deliveryAddressID = address.id
				deliveryType = DeliveryZoneManager.instance.deliveryTypeForLatLng(address.location!!.toMapboxLatLng())
				MainApplication.pref().edit()
					.putString("lat", address.location!!.latitude.toString())
					.putString("lng", address.location!!.longitude.toString())
					.apply()
			} else {
				deliveryAddressID = null
				MainApplication.pref().edit().putString("lat", "0.0").putString("lng", "0.0").apply()
			}
		}

		/**
		 * The input is lowercased before the check, so "POI" and "poi" both give TYPE_POI, and
		 * every other string gives TYPE_ADDRESS.
		 */
		fun typeFromString(string : String) : Int {
			val t : String = string.toLowerCase()

			return when {
				t == "poi" -> TYPE_POI
				else -> TYPE_ADDRESS
			}
		}

		fun iconTypeForType(type : Int) : Int {
			return when (type) {
				TYPE_POI -> ICON_TYPE_BUSINESS
				else -> ICON_TYPE_DEFAULT
			}
		}

		fun iconTypeForSpecialCase(specialCase : String?) : Int {
			return when (specialCase) {
				SPECIAL_CASE_HOME -> ICON_TYPE_RESIDENCE
				SPECIAL_CASE_WORK -> ICON_TYPE_BUSINESS
				else -> ICON_TYPE_DEFAULT
			}
		}

		fun iconDrawableForIconType(iconType : Int) : Int {
			return when (iconType) {
				ICON_TYPE_BUSINESS -> iconDrawableForBusiness()
				ICON_TYPE_RESIDENCE -> iconDrawableForResidence()
				else -> iconDrawableForDefault()
			}
		}

		fun iconDrawableForDefault() : Int {
			return R.drawable.ic_location_on_black_24dp
		}

		fun iconDrawableForResidence() : Int {
			return R.drawable.ic_home_black_24dp
		}

		fun iconDrawableForBusiness() : Int {
			return R.drawable.ic_business_black_24dp
		}

		// ID built from the current user, the current time in milliseconds and the Mapbox ID
		fun generateID (mapboxID : String) : String {
			val uuid = ParseUser.getCurrentUser().objectId
			// The "%.0f" format prints the millisecond count as whole digits, with no decimal
			// point or exponent.
			val time = String.format("%.0f", (Date()).time.toDouble())
			return uuid + "-" + time + "-" + mapboxID + "-" + "Android"
		}

		/**
		 * Returns the first match, or null when nothing matches.
		 */
		fun getAddressWithID(id : String, realm : Realm): Address? {
			val results = realm.where(Address::class.java).equalTo("id", id).findAll()

			if (results.size > 0) {
				return results[0]
			}
			return null
		}

		fun getAddressWithMapboxID(mapboxID : String, realm : Realm): Address? {
			val results = realm.where(Address::class.java).equalTo("mapboxID", mapboxID).findAll()

			if (results.size > 0) {
				return results[0]
			}
			return null
		}

		fun getAddressWithMapboxIDAndStreetAddress(mapboxID : String, streetAddress : String, realm : Realm): Address? {
			val results = realm.where(Address::class.java).equalTo("mapboxID", mapboxID).equalTo("streetAddress", streetAddress).findAll()

			if (results.size > 0) {
				return results[0]
			}
			return null

		}

		/**
		 * Leaves out Home and Work records because it requires a null specialCase. Results are
		 * sorted by newest dateLastOrdered, then by newest dateCreated.
		 */
		fun getAllSavedAddresses(realm : Realm) : RealmResults<Address> {
			return realm.where(Address::class.java).equalTo("isSaved", true).isNull("specialCase").sort(arrayOf("dateLastOrdered", "dateCreated"), arrayOf(Sort.DESCENDING, Sort.DESCENDING)).findAll()
		}

		fun getAllRecentAddresses(realm : Realm) : RealmResults<Address> {
			// Leaves out saved records, so an address that is both saved and recent appears only
			// in the saved list.
			return realm.where(Address::class.java).equalTo("isRecent", true).equalTo("isSaved", false).isNull("specialCase").sort(arrayOf("dateLastOrdered", "dateCreated"), arrayOf(Sort.DESCENDING, Sort.DESCENDING)).findAll()
		}

		/**
		 * Matches records that are neither saved nor recent and have no special case.
		 */
		fun getAllUselessAddresses(realm : Realm) : RealmResults<Address> {
			return realm.where(Address::class.java).equalTo("isSaved", false).equalTo("isRecent", false).isNull("specialCase").findAll()
		}

		fun getHomeAddress(realm : Realm) : Address? {
			return getAddressWithSpecialCase(SPECIAL_CASE_HOME, realm)
			}

		fun getWorkAddress(realm : Realm) : Address? {
			return getAddressWithSpecialCase(SPECIAL_CASE_WORK, realm)
		}

		fun getAddressWithSpecialCase (specialCase : String, realm : Realm) : Address? {
			val results = realm.where(Address::class.java).equalTo("specialCase", specialCase).findAll()

			if (results.size > 0) {
				return results[0]
			}
			return null
		}

		/**
		 * The order is Home, then Work, then saved, then recent. Because of the query filters, no
		 * record appears twice.
		 */
		fun getAllUserAddresses(realm : Realm) : MutableList<Address> {
			val res : MutableList<Address> = mutableListOf()

			val home = getHomeAddress(realm)
			home?.let {
				res.add(it)
			}

			val work = getWorkAddress(realm)
			work?.let {
				res.add(it)
			}

			val saved = getAllSavedAddresses(realm)
			for (a in saved) {
				res.add(a)
			}

			val recent = getAllRecentAddresses(realm)
			for (a in recent) {
				res.add(a)
			}

			return res
		}

		/**
		 * This changes managed objects, so the caller must be inside a Realm write transaction.
		 */
		fun clearAllUserAddresses(realm: Realm) {
			for (a in realm.where(Address::class.java).findAll()) {
				a.clearAllUserSpecificContent()
			}
		}

		fun getSavedAddressClosestTo(location : Location, realm : Realm) : Address? {
			val addresses : MutableList<Address> = mutableListOf()

			for (a in getAllSavedAddresses(realm)) {
				addresses.add(a)
			}
			val home = getHomeAddress(realm)
			val work = getWorkAddress(realm)
			home?.let {
				addresses.add(it)
			}
			work?.let {
				addresses.add(it)
			}
			for (a in getAllRecentAddresses(realm)) {
				addresses.add(a)
			}

			// Only addresses within acceptableDistanceInMeters can win, and a strict < keeps the
			// earlier one on a tie. For example, candidates at 120 and 80 give the 80 one, and a
			// single candidate at 300 gives null.
			var closest : Float = Float.MAX_VALUE
			var closestAddress : Address? = null
			for (e in addresses) {

				e.location?.let {
					val distance = it.distanceTo(location)
					if (distance <= acceptableDistanceInMeters && distance < closest) {
						closest = distance
						closestAddress = e
					}
				}
			}
			return closestAddress
		}

		fun getObservableAddressClosestTo(location : Location, realm : Realm) : Observable<Address> {
			// The lookup runs at once on the calling thread. subscribeOn only moves the emission
			// of the value that is already computed. The none fallback is needed because RxJava 2
			// does not allow null items.
			val a = getSavedAddressClosestTo(location, realm)
			return Observable.just(a?:none)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
		}

		/**
		 * Tries these sources in order: properties.address, then "address" joined with "text" by a
		 * space, then "text" alone, then "place_name". For example, address "12" with text "Main
		 * St" gives "12 Main St". If none is a string, it returns null.
		 */
		fun streetAddressFromResponse(response: Map<String, Any?>): String? {
			val properties = response["properties"] as? Map<String, Any?>
			properties?.let {
				val maybeStreetAddress = it["address"] as? String
				maybeStreetAddress?.let { return it }
			}

			val streetNumber = response["address"] as? String
			val streetName = response["text"] as? String

			if (streetNumber != null && streetName != null) {
				return "$streetNumber $streetName"
			}

			if (streetName != null) {
				return streetName
			}

			val placeName = response["place_name"]
			return placeName as? String

		}
	}

	val isPOI : Boolean
		get() {
			return this.type == Address.TYPE_POI
		}

	/**
	 * The !! operators throw when the chosen field is null, that is, name for a POI or
	 * streetAddress for other types.
	 */
	val displayName : String get() {
		if (!this.customName.isNullOrEmpty()) {
			return this.customName!!
		}

		return if (this.isPOI) {
			this.name!!

		} else {
			this.streetAddress!!
		}
	}

	/**
	 * Passing true skips the custom name, so the text falls back to the place name or street
	 * address.
	 */
	fun getTopLabelString(ignoreUserAttributes : Boolean = false) : String {
		if (!ignoreUserAttributes && !this.customName.isNullOrEmpty()) {
			return this.customName!!
		}

		return if (this.type == Address.TYPE_POI) {
			this.name!!

		} else {
			this.streetAddress!!
		}
	}

	/**
	 * Kotlin string concatenation turns a null field into the text "null". For example, a null
	 * state gives "Springfield, null, 12345".
	 */
	fun getBottomLabelString(ignoreUserAttributes : Boolean = false) : String {
		if (!ignoreUserAttributes && !this.customName.isNullOrEmpty()) {
			return this.getFullAddressString()
		}

		return if (this.type == Address.TYPE_POI) {
			this.getFullAddressString()

		} else {
			this.city + ", " + this.state + ", " + this.zipCode
		}
	}

	fun getFullAddressString() : String {
		return this.streetAddress + ", " + this.city + ", " + this.state + ", " + this.zipCode
	}

	val iconDrawableID : Int get() {
		return Address.iconDrawableForIconType(this.iconType)
	}

	/**
	 * Keeps the place fields, id and dateCreated, and sets the icon back to the default for the
	 * address type.
	 */
	fun clearAllUserSpecificContent() {
		this.dateModified = null
		this.dateLastOrdered = null
		this.customName = null
		this.unitNumber = null

		this.isSaved = false
		this.isRecent = false

		this.deliveryNotes = null
		this.specialCase = null
		this.iconType = Address.iconTypeForType(this.type)
	}
}
