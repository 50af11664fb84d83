/*
 * Turns coordinates or free-text queries into lists of local Address record ids by calling the
 * Mapbox geocoding endpoint, either as Rx streams or as one blocking call. The "features" list of
 * each response goes through one of two private helpers, which find or create an Address for each
 * feature in Realm, update it from the feature, save it and return its id. The forward searches
 * also pair each id with a sort key and return the ids in ascending key order, so the nearest
 * comes first when a proximity point is given. A response body that is not a map yields an empty
 * list rather than an error.
 */
package com.rennolix.service

import android.content.Context
import android.net.Uri
import com.mapbox.mapboxsdk.geometry.LatLng
import com.rennolix.model.Address
import com.rennolix.util.withLocalBackend
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import java.io.IOException

class AddressGeocoder {

	val context: Context

	constructor(context: Context) : super() {
		this.context = context
	}

	fun reverseGeocode(latLng: LatLng) : Observable<List<String>> {
		// Mapbox expects longitude before latitude in the path, and types=address limits results
		// to street addresses.
		val url = "https://api.mapbox.com/geocoding/v5/mapbox.places/" + latLng.longitude + "," + latLng.latitude + ".json?types=address&access_token=YOUR_MAPBOX_ACCESS_TOKEN"
		// The request runs on the io scheduler, parsing and Realm writes run on computation, and
		// subscribers get the id list on the main thread. The !! throws if API.menuService is
		// null.
		val observable = API.menuService!!
			.genericGet(url.withLocalBackend())
			.subscribeOn(Schedulers.io())
			.observeOn(Schedulers.computation())
			.flatMap {
				if (it is Map<*, *>) {
					val map : Map<*, *> = it
					// A missing or non-list "features" entry becomes an empty list, so the stream
					// emits an empty result instead of failing.
					val features : List<Map<String, Any>> = map["features"] as? List<Map<String, Any>> ?: ArrayList()

					val addressIds = addressIDsFromFeatures(features)
					return@flatMap Observable.just(addressIds)

				} else {
					return@flatMap Observable.just(ArrayList<String>())
				}
			}
			.observeOn(AndroidSchedulers.mainThread())

		return observable
	}

	/**
	 * Blocks the calling thread in call.execute(), so it must not be called on the main thread;
	 * network failures surface as IOException.
	 */
	@Throws(IOException::class)
	fun synchronousGeocode(query: String, proximity: LatLng? = null): List<String> {
		val url = if (proximity != null) {
				"https://api.mapbox.com/geocoding/v5/mapbox.places/" + Uri.encode(query) + ".json?types=address,poi&proximity=" + proximity.longitude + "," + proximity.latitude + "&access_token=YOUR_MAPBOX_ACCESS_TOKEN"
		} else {
				"https://api.mapbox.com/geocoding/v5/mapbox.places/" + Uri.encode(query) + ".json?types=address,poi&access_token=YOUR_MAPBOX_ACCESS_TOKEN"
		}

		val call = API.menuService!!
				.synchronousGet(url.withLocalBackend())

		val response = call.execute()
		val result = response.body()
		if (result is Map<*, *>) {
			val map = result
			val features : List<Map<String, Any>> = map["features"] as? List<Map<String, Any>> ?: ArrayList()

			val addressIdPairs = addressIDsAndDistancePairsFromFeatures(features, proximity)
			// Ascending sort key means that, with a proximity point, the closest address comes
			// first.
			return addressIdPairs.sortedWith( compareBy( { it.second } ) ).map { it.first }

		} else {
			return ArrayList()
		}
	}



	fun geocode(query: String, proximity: LatLng?) : Observable<List<String>> {
		val url = if (proximity != null) {
			"https://api.mapbox.com/geocoding/v5/mapbox.places/" + Uri.encode(query) + ".json?types=address,poi&proximity=" + proximity.longitude + "," + proximity.latitude + "&access_token=YOUR_MAPBOX_ACCESS_TOKEN"
		} else {
			"https://api.mapbox.com/geocoding/v5/mapbox.places/" + Uri.encode(query) + ".json?types=address,poi&access_token=YOUR_MAPBOX_ACCESS_TOKEN"
		}

		val observable = API.menuService!!
			.genericGet(url.withLocalBackend())
			.subscribeOn(Schedulers.io())
			.flatMap {
				val addressIdPairs: List<Pair<String, Float>>
				if (it is Map<*, *>) {
					val map = it as Map<*, *>
					val features : List<Map<String, Any>> = map["features"] as? List<Map<String, Any>> ?: ArrayList()

					addressIdPairs = addressIDsAndDistancePairsFromFeatures(features, proximity)
					val addressIds = addressIdPairs.sortedWith( compareBy( { it.second } ) ).map { it.first }
					return@flatMap Observable.just(addressIds)

				} else {
					return@flatMap Observable.just(ArrayList<String>())
				}
			}
			.observeOn(AndroidSchedulers.mainThread())

		return observable
	}


	/**
	 * Each feature opens and closes its own Realm instance on the current thread, because Realm
	 * instances are thread-confined. Features without a String id are dropped, and the !! on the
	 * street address throws if a feature yields none.
	 */
	private fun addressIDsFromFeatures(features: List<Map<String, Any>>): List<String> {
		return features
			.filter { it["id"] is String }
			.map { response ->
				val mapboxId = response["id"] as String

				val realm = Realm.getDefaultInstance()
				val address = Address.getAddressWithMapboxIDAndStreetAddress(
					mapboxId,
					Address.streetAddressFromResponse(response)!!,
					realm
				) ?: Address()
				// Merging the feature into the found or new Address and saving it in one
				// transaction lets a repeated search update the stored record by primary key
				// instead of adding a second one.
				realm.executeTransaction {
					address.updateWithResponse(response, it)
					it.copyToRealmOrUpdate(address)
				}

				val addressId = address.id!!
				realm.close()
				return@map addressId
			}
	}

	private fun addressIDsAndDistancePairsFromFeatures(features: List<Map<String, Any>>, proximity: LatLng? = null): List<Pair<String, Float>> {
		// Counts the kept features in order and feeds the fallback sort key used when there is no
		// proximity point.
		var counter = 0f
		return features
			.filter { it["id"] is String }
			.map { response ->
				val mapboxId = response["id"] as String

				val realm = Realm.getDefaultInstance()
				val address = Address.getAddressWithMapboxIDAndStreetAddress(
					mapboxId,
					Address.streetAddressFromResponse(response)!!,
					realm
				) ?: Address()
				realm.executeTransaction {
					address.updateWithResponse(response, it)
					it.copyToRealmOrUpdate(address)
				}

				// Without a reference point, later results get a slightly smaller sort key than the maximum
				val distance = if (proximity != null) {
					// The !! throws if updateWithResponse left the address without a location.
					address.location!!.distanceTo(proximity.latitude, proximity.longitude)
				} else {
					Float.MAX_VALUE - counter
				}
				counter++

				val addressId = address.id!!
				realm.close()
				return@map Pair(addressId, distance)
			}
	}

	companion object {
		val tag = "AddressGeocoder"
	}
}
