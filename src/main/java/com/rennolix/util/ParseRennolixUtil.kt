/*
 * Holds a helper that stores a location on the current Parse user, and an enum that maps stored
 * integers to age-verification states.
 */
package com.rennolix.util

import android.util.Log

import com.parse.ParseGeoPoint
import com.parse.ParseUser
import com.rennolix.model.LocationCoordinate

class ParseRennolixUtil {
  companion object {
    val tag = "ParseRennolixUtil"
    fun SaveLastLocation(location: LocationCoordinate) {
      try {
        val parseGeoPoint = ParseGeoPoint(location.latitude, location.longitude)
        // With no logged-in user both calls are skipped; the save runs in the background, so
        // failures of the save itself never reach this catch.
        ParseUser.getCurrentUser()?.put("lastLocation", parseGeoPoint)
        ParseUser.getCurrentUser()?.saveInBackground()
      } catch (e: Exception) {
        Log.e(tag, e.message ?: "")
      }
    }
  }

  enum class AgeVerificationStatus(val rawValue: Int) {
    NOT_YET_VERIFIED(0),
    VERIFIED(1),
    UNABLE_TO_VERIFY(2),
    UNKNOWN(3)
  }
}
