/*
 * Extension functions and one helper object for the app: price and date formatting, text
 * normalization and validation, styled price text on TextViews, null-tolerant JSON reads, and
 * alert dialog text taken from error payloads. The TextView price helpers build on toPriceString,
 * so their span offsets depend on its exact output. Date comparisons use Calendar in the device's
 * default time zone, while ISO conversion is fixed to UTC. The dialog helpers route exceptions
 * through setTitleAndMessageFromMap and fall back to the caller's title and message when the error
 * gives neither. RennolixUtil holds the state-name table that stateAbbreviation reads, plus
 * device, build and intent helpers.
 */
package com.rennolix.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.provider.Settings
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.parse.ParseException
import com.rennolix.BuildConfig
import com.rennolix.MainApplication
import com.rennolix.R
import com.rennolix.model.Category
import com.rennolix.model.CategoryDisplayOption
import com.rennolix.model.FilterValue
import com.rennolix.model.Filterset
import com.rennolix.model.Ingredient
import com.rennolix.model.IngredientOption
import com.rennolix.model.Product
import com.rennolix.model.VolumeVariant
import com.rennolix.model.response.ErrorCopy
import com.ixlelix.emailvalidator.EmailValidationResult
import io.realm.Realm

import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

/**
 * A util class for some useful functions that are used frequently in this app.
 */

fun Double?.toPriceString(showPlusForPositive: Boolean = false): String {
    // The sign is printed before the dollar sign and the amount uses its absolute value, so -3.5
    // gives "-$3.50" and 2.0 with showPlusForPositive gives "+$2.00". Zero is not negative, so it
    // gets "+" when showPlusForPositive is set. Locale.US keeps the decimal point a period.
    return if (this == null) "" else String.format(
        Locale.US,
        "%s$%.02f",
        when {
            this < 0.0 -> "-"
            showPlusForPositive -> "+"
            else -> ""
        },
        Math.abs(this)
    )
}

/**
 * Lower-cases, then NFD splits accented letters into a base letter plus a combining mark, which
 * the regex strips with spaces and punctuation, so "Café Noir" becomes "cafenoir". A null receiver
 * yields the literal text "null".
 */
fun String?.toFuzzyString(): String {
    return this?.toLowerCase()?.let { Normalizer.normalize(it, Normalizer.Form.NFD) }
        ?.replace("[^a-zA-Z0-9]".toRegex(), "") ?: "null"
}

/**
 * Unlike toFuzzyString, this keeps case and spaces and only drops marks and punctuation, so "Café
 * Noir" becomes "Cafe Noir".
 */
fun String.stripDiacritics(): String {
    return Normalizer.normalize(this, Normalizer.Form.NFD).replace("[^a-zA-Z0-9 ]".toRegex(), "")
}

/**
 * Formats typed digits as they arrive. For "12311999", a slash goes in at index 2 to give
 * "12/311999", then at index 5 to give "12/31/1999". "123" gives "12/3", and anything past ten
 * characters is cut off.
 */
fun String.toMMddyyyy(): String {
    val numbers = replace("[^0123456789]".toRegex(), "")
    val formatted = StringBuilder(numbers)

    if (numbers.length > 2) {
        formatted.insert(2, "/")
    }
    if (numbers.length > 4) {
        formatted.insert(5, "/")
    }

    val result = formatted.toString()
    return if (result.length > 10) result.substring(0, 10) else result
}

fun Date.isUnderage(): Boolean {
    // Reuses Calendar.isUnderage so both receivers share the same 21-year rule.
    return Calendar.getInstance().apply { this@isUnderage.let { this.time = it } }.isUnderage()
}

fun Date.isToday(): Boolean {
    val today = Calendar.getInstance()
    val argCal = Calendar.getInstance().apply { time = this@isToday }
    // Matching on both year and day-of-year stops the same calendar day in another year from
    // counting as today.
    return today.get(Calendar.YEAR) == argCal.get(Calendar.YEAR) &&
            today.get(Calendar.DAY_OF_YEAR) == argCal.get(Calendar.DAY_OF_YEAR)
}

fun Date.isTomorrow(): Boolean {
    // Adding one day before comparing carries over into January when today is the last day of the
    // year.
    val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
    val argCal = Calendar.getInstance().apply { time = this@isTomorrow }
    return tomorrow.get(Calendar.YEAR) == argCal.get(Calendar.YEAR) &&
            tomorrow.get(Calendar.DAY_OF_YEAR) == argCal.get(Calendar.DAY_OF_YEAR)
}

/**
 * Gives the absolute number of calendar days between this date and today, so past dates also give
 * a positive count.
 */
fun Date.getDaysUntil(): Int {
    var argCal = Calendar.getInstance()
    var today = Calendar.getInstance()
    argCal.time = this

    if (argCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
        return Math.abs(argCal.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR))
    } else {
        // The swap makes argCal the later-year calendar, so the loop below always counts downward.
        if (today.get(Calendar.YEAR) > argCal.get(Calendar.YEAR)) {
            val tmp = argCal
            argCal = today
            today = tmp
        }

        val initialDay = argCal.get(Calendar.DAY_OF_YEAR)
        var count = 0
        // Adds the full length of each year stepped back through, then corrects by both
        // days-of-year. Today on day 364 of a 365-day year and a target on day 2 of the next year
        // gives 365 - 364 + 2 = 3.
        while (argCal.get(Calendar.YEAR) > today.get(Calendar.YEAR)) {
            argCal.add(Calendar.YEAR, -1)
            count += argCal.getActualMaximum(Calendar.DAY_OF_YEAR)
        }
        count -= today.get(Calendar.DAY_OF_YEAR)
        count += initialDay
        return count
    }
}

fun Date.toISOString(): String {
    // Always writes UTC with milliseconds and a literal Z, the same pattern isoStringToDate reads
    // back.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    return simpleDateFormat.format(this)
}

fun Date.toReadableString(): String {
    return when {
        // Gives a time such as "3:05 PM" for today, "tomorrow 3:05 PM", or a short weekday such as
        // "Tue, 3:05 PM" for any other day, with no date shown.
        isToday() -> SimpleDateFormat("h:mm a", Locale.US).format(this)
        isTomorrow() -> "tomorrow ${SimpleDateFormat("h:mm a", Locale.US).format(this)}"
        else -> SimpleDateFormat("E, h:mm a", Locale.US).format(this)
    }
}

fun Date.getAge(): Int {
    val today = Calendar.getInstance()
    val birthDay = Calendar.getInstance().apply { this.time = this@getAge }

    var age = today.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR)

    // Takes one year off when this year's birthday hasn't come yet. Someone whose birthday is the
    // 15th of the current month is one year younger on the 14th.
    if (birthDay.get(Calendar.MONTH) > today.get(Calendar.MONTH)
        || today.get(Calendar.MONTH) == birthDay.get(Calendar.MONTH) && birthDay.get(Calendar.DAY_OF_MONTH) > today.get(
            Calendar.DAY_OF_MONTH
        )
    ) {
        age--
    }
    return age
}

fun String.isoStringToDate(): Date? {
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    // SimpleDateFormat.parse throws java.text.ParseException on text that doesn't match the
    // pattern, rather than returning null.
    return simpleDateFormat.parse(this)
}


/**
 * [TextView] Extension Functions
 */

fun TextView.setHTMLText(htmlText: String) {
    // Both branches use legacy HTML parsing; the one-argument form is only called on releases
    // before N, where the flag version doesn't exist.
    val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(htmlText)
    }
    text = spanned
}

fun TextView.setPriceSpannableWithStrikethrough(actualPrice: Double, strikenPrice: Double?, volume: String? = null) {
    // No struck price is shown unless the regular price is higher than the actual price; only this
    // branch shows the optional volume.
    if (strikenPrice == null || strikenPrice <= actualPrice) {
        val text =
            if (volume != null) "$volume | ${actualPrice.toPriceString()}" else actualPrice.toPriceString()
        setText(text)
    } else {
        val price = actualPrice.toPriceString()
        val priceWithStrikenPrice = "$price ${strikenPrice.toPriceString()}"
        setText(priceWithStrikenPrice, TextView.BufferType.SPANNABLE)

        (text as Spannable).apply {
            // Start offset price.length + 1 skips the price and its space, so only the second
            // amount in "$5.00 $7.00" is struck and recolored.
            setSpan(
                StrikethroughSpan(),
                price.length + 1,
                priceWithStrikenPrice.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(Color.parseColor("#AEAEAE")),
                price.length + 1,
                priceWithStrikenPrice.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}

fun TextView.setPriceSpannableForProduct(product: Product, includeVolume: Boolean = false) {
    // Deal products show the price, a newline, then the deal line, and only the deal line is
    // colored.
    if (product.hasBuyXSaveYDeal) {
        val price = (product.price ?: 0.0).toPriceString()
        val dealText = "Buy ${product.packageBuyX} Save \$${String.format("%.02f", product.packageSaveY)}"
        val priceWithDeal = "$price\n$dealText"
        setText(priceWithDeal, TextView.BufferType.SPANNABLE)

        var spannable = text as Spannable
        // For a price of "$10.00", the start is 7, the first character after the newline; a volume
        // of "1L" adds 2 + 3 for "1L | ", moving it to 12.
        var spanStart = price.length + 1
        var spanEnd = priceWithDeal.length

        val volume = product.volume
        if (includeVolume && volume != null) {
            val volumeWithDeal = "$volume | $priceWithDeal"
            setText(volumeWithDeal, TextView.BufferType.SPANNABLE)
            spannable = text as Spannable
            // Shift the span past the "<volume> | " prefix
            spanStart += volume.length + 3
            spanEnd = volumeWithDeal.length
        }

        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor("#5cb860")),
            spanStart,
            spanEnd,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    } else {
        // Without a deal, regularPrice acts as the struck price, and a null price is shown as
        // $0.00.
        setPriceSpannableWithStrikethrough(
            product.price ?: 0.0,
            product.regularPrice,
            if (includeVolume) product.volume else null
        )
    }
}

fun TextView.setProductDetails(volume: String, actualPrice: Double, strikenPrice: Double?) {
    // Both of the first two branches show plain text; a strike appears only when strikenPrice is
    // above actualPrice.
    if (strikenPrice == null) {
        setText("$volume | ${actualPrice.toPriceString()}")
    } else if (strikenPrice <= actualPrice) {
        setText("$volume | ${actualPrice.toPriceString()}")
    } else {
        val fullText =
            "$volume | ${actualPrice.toPriceString()}"
        val priceWithStrikenPrice = "$fullText ${strikenPrice.toPriceString()}"
        setText(priceWithStrikenPrice, TextView.BufferType.SPANNABLE)

        (text as Spannable).apply {
            // The offset skips "<volume> | <price> ", so only the trailing regular price is
            // struck.
            setSpan(
                StrikethroughSpan(),
                fullText.length + 1,
                priceWithStrikenPrice.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(Color.parseColor("#AEAEAE")),
                fullText.length + 1,
                priceWithStrikenPrice.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }
}

fun TextView.setStrikenThroughText(textToSet: String) {
    // The SPANNABLE buffer type is what lets text be cast to Spannable on the next line.
    setText(textToSet, TextView.BufferType.SPANNABLE)
    (text as Spannable).setSpan(
        StrikethroughSpan(), 0,
        textToSet.length,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
}

fun EmailValidationResult.ValidationError.getStringResID(): Int {
    // Errors not listed here, including any added later, map to the generic syntax message.
    return when (this) {
        EmailValidationResult.ValidationError.BLANK_ADDRESS -> R.string.email_validation_error_blank
        EmailValidationResult.ValidationError.INVALID_USERNAME -> R.string.email_validation_error_invalid_username
        EmailValidationResult.ValidationError.INVALID_DOMAIN -> R.string.email_validation_error_invalid_domain
        EmailValidationResult.ValidationError.INVALID_TLD -> R.string.email_validation_error_invalid_tld
        else -> R.string.email_validation_error_invalid_syntax
    }
}

fun String?.isValidPassword(): Boolean {
    // Length is the only rule; any characters are allowed.
    return this != null && length >= 6
}

fun String?.isValidPhoneNumber(): Boolean {
    return if ((this != null)) {
        try {
            // Parsing with default region "US" reads numbers without a leading + as US numbers. A
            // parse failure is logged and counts as invalid.
            val number = PhoneNumberUtil.getInstance().parse(this, "US")
            PhoneNumberUtil.getInstance().isValidNumber(number)
        } catch (e: NumberParseException) {
            e.printStackTrace()
            false
        }
    } else
        false
}

fun String?.isSKU(): Boolean {
    if (this == null) return false
    // The whole string must be two letters, a hyphen, letters or digits, a hyphen, then letters or
    // digits, so "AB-123-X9" matches and "AB-123" does not.
    val regex = "([a-zA-Z]{2})(-{1})([a-zA-Z0-9]+)(-{1})([a-zA-Z0-9]+)"
    return regex.toRegex().matches(this)
}

/**
 * [JSONObject] Extension Functions
 */

fun JSONObject.getStringOrNull(key: String): String? {
    // has() separates a missing key from a present one, and a value that can't be read as a string
    // also becomes null instead of throwing.
    return try {
        if (this.has(key)) {
            this.getString(key)
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * The JVM name keeps this function from clashing with the extension above, which compiles to a
 * static method with the same parameters.
 */
@JvmName("getStringOrNullOf")
fun getStringOrNull(json: JSONObject, key: String): String? = json.getStringOrNull(key)

fun JSONObject.getIntOrNull(key: String): Int? {
    // A missing key or a value that can't be read as an int both give null.
    return try {
        if (this.has(key)) {
            this.getInt(key)
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}

fun JSONObject.getBooleanOrNull(key: String): Boolean? {
    // A missing key or a value that can't be read as a boolean both give null.
    return try {
        if (this.has(key)) {
            this.getBoolean(key)
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}

fun String?.nullIfEmpty(): String? {
    // Only null and "" become null; a string of spaces is returned as is.
    return if (this.isNullOrEmpty()) null else this
}

fun Calendar.isUnderage(): Boolean {
    val today = Calendar.getInstance()

    var age = today.get(Calendar.YEAR) - this.get(Calendar.YEAR)

    if (this.get(Calendar.MONTH) > today.get(Calendar.MONTH)
        || today.get(Calendar.MONTH) == this.get(Calendar.MONTH) && this.get(Calendar.DAY_OF_MONTH) > today.get(
            Calendar.DAY_OF_MONTH
        )
    ) {
        age--
    }
    // Uses the same birthday check as getAge; an age of 21 or more is not underage.
    return age < 21
}

/**
 * [AlertDialog] Extension Functions
 */
fun AlertDialog.Builder.setTitleAndMessageFromParseException(
    p: ParseException,
    fallbackTitle: String? = null,
    fallbackMessage: String? = null
): AlertDialog.Builder {
    // Gson parses the exception message as a JSON object. Non-JSON text throws, and a null message
    // makes the cast fail; both cases end in the catch and use the fallbacks.
    return try {
        this.setTitleAndMessageFromMap(
            Gson().fromJson(p.message, HashMap::class.java) as HashMap<String, Any>,
            fallbackTitle,
            fallbackMessage
        )
    } catch (ex: Exception) {
        this.setTitle(fallbackTitle).setMessage(fallbackMessage)
    }
}

fun AlertDialog.Builder.setTitleAndMessageFromMap(
    map: Map<String, Any?>?,
    fallbackTitle: String? = null,
    fallbackMessage: String? = null
): AlertDialog.Builder {
    return try {
        // Keys missing from the map, or values that aren't strings, fall back one at a time, so a
        // title from the map can pair with the fallback message.
        val title = map?.get("scy_error_title") as? String ?: fallbackTitle
        val msg = map?.get("scy_error_msg") as? String ?: fallbackMessage
        // Throwing when neither value is found sends control to the catch, so the fallbacks are
        // used the same way as on a parse failure.
        if (title == null && msg == null)
            throw Exception()

        this.setTitle(title).setMessage(msg)
    } catch (ex: Exception) {
        this.setTitle(fallbackTitle).setMessage(fallbackMessage)
    }
}

fun AlertDialog.Builder.setTitleAndMessageFromException(
    exception: Exception?,
    fallbackTitle: String? = null,
    fallbackMessage: String? = null
): AlertDialog.Builder {
    return try {
        // Same route as the ParseException version, for any exception whose message may hold a
        // JSON error map.
        this.setTitleAndMessageFromMap(
            Gson().fromJson(exception?.message, HashMap::class.java) as HashMap<String, Any>,
            fallbackTitle,
            fallbackMessage
        )
    } catch (ex: Exception) {
        this.setTitle(fallbackTitle).setMessage(fallbackMessage)
    }
}

fun AlertDialog.Builder.setTitleAndMessageFromErrorCopy(
    errorCopy: ErrorCopy,
    fallbackTitle: String? = null,
    fallbackMessage: String? = null
): AlertDialog.Builder {
    try {
        val title = errorCopy.title
        val msg = errorCopy.message

        // Fallbacks apply only when both fields are null; if just one is null, it is set as null.
        if (title == null && msg == null)
            throw Exception()

        this.setTitle(title).setMessage(msg)
    } catch (ex: Exception) {
        this.setTitle(fallbackTitle).setMessage(fallbackMessage)
    }
    return this
}

/**
 * Miscellaneous Extension Functions
 */

fun String.stateAbbreviation(): String {
    val formattedState = try {
        // The lookup lower-cases the input, so "New York" gives "NY". Unknown input, including a
        // code that is already abbreviated, comes back unchanged. The map is rebuilt on every
        // call.
        RennolixUtil.getStateAbbreviations()[this.toLowerCase()] ?: this
    } catch (ex: Exception) {
        this
    }
    return formattedState
}

fun String.formattedPhoneNumber(): String {
    var formattedPhoneNumber: String
    try {
        // Uses INTERNATIONAL format with the country code. Text that can't be parsed is logged and
        // returned as given.
        val number = PhoneNumberUtil.getInstance().parse(this, "US")
        formattedPhoneNumber = PhoneNumberUtil.getInstance()
            .format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    } catch (ex: Exception) {
        ex.printStackTrace()
        formattedPhoneNumber = this
    }
    return formattedPhoneNumber
}

fun String.numbersOnly(): String {
    return this.replace("[^0-9]".toRegex(), "")
}

fun String.removeLeadingOne(): String {
    var output = this
    // Removes only one leading '1', so "1234" becomes "234". An empty string is returned as is.
    if (this.isNotEmpty() && this[0] == '1') {
        output = output.substring(1)
    }
    return output
}

fun Map<String, Any?>.getNumberForKey(key: String): Number? {
    // Only Int, Long, Float and Double values are returned; any other type, or a missing key,
    // gives null.
    return when (this[key]) {
        is Int -> this[key] as Int
        is Long -> this[key] as Long
        is Float -> this[key] as Float
        is Double -> this[key] as Double
        else -> null
    }
}

/**
 * A host the code names is replaced by the build's LOCAL_BACKEND (its scheme://host:port) when
 * that is set; the path and query stay.
 */
fun String.withLocalBackend(): String {
    val host = Regex("^\\w+://[^/]+")
    return host.find(BuildConfig.LOCAL_BACKEND)?.let { replaceFirst(host, it.value) } ?: this
}

/**
 * Deletes the stored inventory (categories and products with their parts), inside the caller's
 * write transaction, before a new menu is stored.
 */
fun deleteInventoryItems(realm: Realm) {
    // Realm's delete(Class) removes every object of that class and must run inside a write
    // transaction.
    listOf(Category::class.java, CategoryDisplayOption::class.java, Filterset::class.java, FilterValue::class.java,
            Product::class.java, VolumeVariant::class.java, Ingredient::class.java, IngredientOption::class.java)
            .forEach { realm.delete(it) }
}

object RennolixUtil {
    /**
     * Comma-separated "name:code" pairs. Names are lower-case and may contain spaces, but never
     * commas or colons, which the parser splits on.
     */
    private const val states = "alabama:AL,alaska:AK,arizona:AZ,arkansas:AR,california:CA,colorado:CO,connecticut:CT," +
            "delaware:DE,district of columbia:DC,florida:FL,georgia:GA,hawaii:HI,idaho:ID,illinois:IL,indiana:IN,iowa:IA," +
            "kansas:KS,kentucky:KY,louisiana:LA,maine:ME,maryland:MD,massachusetts:MA,michigan:MI,minnesota:MN," +
            "mississippi:MS,missouri:MO,montana:MT,nebraska:NE,nevada:NV,new hampshire:NH,new jersey:NJ,new mexico:NM," +
            "new york:NY,north carolina:NC,north dakota:ND,ohio:OH,oklahoma:OK,oregon:OR,pennsylvania:PA,rhode island:RI," +
            "south carolina:SC,south dakota:SD,tennessee:TN,texas:TX,utah:UT,vermont:VT,virginia:VA,washington:WA," +
            "west virginia:WV,wisconsin:WI,wyoming:WY,puerto rico:PR"

    /**
     * Lower-case state name to its two-letter abbreviation, e.g. "new york" to "NY".
     */
    fun getStateAbbreviations(): Map<String, String> =
            states.split(",").associate { it.substringBefore(":") to it.substringAfter(":") }

    /**
     * ANDROID_ID is read through the application-wide context, and a null result becomes an empty
     * string.
     */
    fun getUdid(): String =
            Settings.Secure.getString(MainApplication.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getVersionName(): String = BuildConfig.VERSION_NAME

    fun getVersionCodeString(): String = BuildConfig.VERSION_CODE.toString()

    /**
     * Only fine location is checked, so an app with coarse location alone gets false.
     */
    fun hasLocationPermission(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Opens the messaging app with the number and the text filled in; the user sends it.
     */
    fun sendSMS(context: Context, phoneNumber: String, message: String) {
        // ACTION_SENDTO with an smsto: URI goes to messaging apps, which read the sms_body extra.
        // If no app handles it, startActivity throws ActivityNotFoundException, which isn't caught
        // here.
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNumber")).putExtra("sms_body", message))
    }
}
