/*
 * Kotlin extensions over Parse users and objects that copy Facebook profile fields onto a user,
 * check that a profile is complete, read typed user fields with defaults, and turn a Parse object
 * into JSON. The Facebook step writes the same string keys that verifyProfileCompleteness and the
 * getters read later. The getters use safe casts, so a wrong stored type falls back to an empty
 * string, null, zero or a default enum.
 */
@file:JvmName("ParseRennolixUtilKt")

package com.rennolix.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseUser

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

// region Helpers
@Throws(MissingRequiredUserPropertyException::class, MobileNumberNotVerifiedException::class)
fun ParseUser.populateParseUserWithFacebookUser(fbUser: JSONObject) {
  val email = fbUser.getStringOrNull("email")
  val facebookID = fbUser.getStringOrNull("id")
  val firstName = fbUser.getStringOrNull("first_name")
  val lastName = fbUser.getStringOrNull("last_name")
  val gender = fbUser.getStringOrNull("gender")
  val birthday = fbUser.getStringOrNull("birthday")

  // The Facebook ID also becomes the username, which isUserLoggedIn tests later, and it is used to
  // build the stored avatar URL.
  if (!facebookID.isNullOrEmpty()) {
    put("fbID", facebookID)
    put(
      "fbAvatarURL",
      "https://graph.facebook.com/$facebookID/picture?type=large&return_ssl_resources=1"
    )
    this.username = facebookID
  }

  // Only non-empty values are written, so fields missing from the Facebook data keep whatever the
  // user already had.
  if (!email.isNullOrEmpty()) this.email = email
  if (!firstName.isNullOrEmpty()) put("firstname", firstName)
  if (!lastName.isNullOrEmpty()) put("lastname", lastName)
  if (!birthday.isNullOrEmpty()) put("birthday", birthday)
  if (!gender.isNullOrEmpty()) put("gender", gender)

  // throw an exception if required properties are missing
  // (e.g. if FB fails to populate the entire object)
  this.verifyProfileCompleteness(true)
}

fun ParseUser?.isUserLoggedIn(): Boolean {
  if (this == null) return false
  return !this.username.isNullOrEmpty()
}

/**
 * The checks run in a fixed order and the first gap throws: a user lacking both last name and
 * email gets the label Last Name. The mobile-verified check runs even when requireMobile is false.
 */
@Throws(MissingRequiredUserPropertyException::class, MobileNumberNotVerifiedException::class)
fun ParseUser.verifyProfileCompleteness(requireMobile: Boolean = false) {
  val firstName = this.getString("firstname")
  if (firstName.isNullOrEmpty()) throw MissingRequiredUserPropertyException(
    "First Name"
  )
  val lastName = this.getString("lastname")
  if (lastName.isNullOrEmpty()) throw MissingRequiredUserPropertyException(
    "Last Name"
  )
  val email = this.email
  if (email.isNullOrEmpty()) throw MissingRequiredUserPropertyException(
    "Email"
  )
  val birthday = this.getString("birthday")
  if (birthday.isNullOrEmpty()) throw MissingRequiredUserPropertyException(
    "Birthday"
  )

  if (requireMobile) {
    val mobileNumber = this.getMobileNumber()
    if (mobileNumber.isNullOrEmpty()) throw MissingRequiredUserPropertyException(
      "Mobile"
    )
  }

  if (!this.isMobileVerified()) throw MobileNumberNotVerifiedException()
}
// endregion

// region User Properties
fun ParseUser.getFirstName(): String {
  return this.get("firstname") as? String ?: ""
}

fun ParseUser.getLastName(): String {
  return this.get("lastname") as? String ?: ""
}

fun ParseUser.getFullName(): String {
  val firstName = this.get("firstname") as? String
  val lastName = this.get("lastname") as? String

  // Only null is tested, so a stored empty last name still gives the first name followed by a
  // space.
  if (firstName != null && lastName != null) {
    return "$firstName $lastName"
  } else if (firstName != null) {
    return firstName
  } else if (lastName != null) {
    return lastName
  }
  return ""
}

fun ParseUser.getFacebookID(): String? {
  return this.get("fbID") as? String
}

fun ParseUser.getBirthday(): String {
  return this.get("birthday") as? String ?: ""
}

fun ParseUser.getBirthdayDate(): Date? {
  return try {
    val birthdayStr = this.getBirthday()
    if (birthdayStr.isEmpty()) {
      null
    } else {
      // Expects month/day/year, for example 07/04/1990; an empty or unparsable value yields null
      // rather than throwing.
      val dateFormat = SimpleDateFormat("MM/dd/yyyy")
      return dateFormat.parse(birthdayStr)
    }
  } catch (e: Exception) {
    null
  }
}

/*
 * URL of the Facebook avatar; falls back to the
 * stored photo file's URL when tryParseFile is set
 */
fun ParseUser.getAvatarURL(tryParseFile: Boolean = false): String? {
  val cachedURL = this.get("fbAvatarURL") as? String
  // A stored Facebook URL wins even when tryParseFile is set.
  if (!cachedURL.isNullOrEmpty()) return cachedURL

  if (tryParseFile) {
    return (this.get("photo") as? ParseFile)?.url
  }

  return null
}

fun ParseUser.getAvatarBitmap(): Bitmap? {
  val avatar = this.get("photo") as? ParseFile ?: return null

  // Returns null when no photo is stored or when BitmapFactory cannot decode the bytes.
  return BitmapFactory.decodeByteArray(avatar.data, 0, avatar.data.size)
}

fun ParseUser.getMobileNumber(): String? {
  return this.get("mobile") as? String
}

fun ParseUser?.getDefaultPaymentSource(): HashMap<String, Any>? {
  if (this == null) return null
  // A missing value gives null here; below, only a HashMap value is returned and any other stored
  // type gives null.
  val source = this.get("defSource") ?: return null

  @Suppress("UNCHECKED_CAST")
  if (source is HashMap<*, *>) {
    // Unchecked cast: the stored map's key and value types are not known
    return source as HashMap<String, Any>
  }
  return null
}

fun ParseUser?.isMobileVerified(): Boolean {
  if (this == null) return false
  val isMobileVerified = (this.get("mobileVerified") as? Boolean)
  // Only a stored true counts; a missing or non-Boolean value reads as unverified.
  return isMobileVerified != null && isMobileVerified != false
}

fun ParseUser.getNumberOfPurchases(): Int {
  (this.get("numPurchases") as? Int)?.let { return it }

  // A missing or non-Int value is written back as 0 and queued with saveEventually, so this read
  // can change the user.
  this.setNumberOfPurchases(0)
  return 0
}

fun ParseUser.setNumberOfPurchases(number: Int) {
  this.put("numPurchases", number)
  this.saveEventually()
}

fun ParseUser.getAgeVerificationStatus(): ParseRennolixUtil.AgeVerificationStatus {
  val raw = this.get("ageVerificationStatus") as? Int ?: 0

  // A missing value reads as 0; a raw value with no matching entry, for example 7, makes first
  // throw and also falls back to NOT_YET_VERIFIED.
  return try {
    ParseRennolixUtil.AgeVerificationStatus
      .values()
      .first { enum -> enum.rawValue == raw }
  } catch (e: Exception) {
    ParseRennolixUtil.AgeVerificationStatus.NOT_YET_VERIFIED
  }
}

// Property forms of the getters above, as callers read them
val ParseUser.fullName: String
  /**
   * JvmName stops these getters from clashing on the JVM with the get-named functions above.
   */
  @JvmName("fullName") get() = getFullName()

val ParseUser?.defaultPaymentSource: HashMap<String, Any>?
  @JvmName("defaultPaymentSource") get() = getDefaultPaymentSource()

val ParseUser.numberOfPurchases: Int
  @JvmName("numberOfPurchases") get() = getNumberOfPurchases()

val ParseUser.ageVerificationStatus: ParseRennolixUtil.AgeVerificationStatus
  @JvmName("ageVerificationStatus") get() = getAgeVerificationStatus()
// endregion

@Throws(JSONException::class)
fun ParseObject.toJSON(): JSONObject {
  val json = JSONObject()
  for (key in this.keySet()) {
    json.put(key, this.get(key))
  }

  // objectId is added when it is set, replacing any copied key of that name; all other values are
  // put as they are.
  this.objectId?.let {
    json.put("objectId", it)
  }

  return json
}
