package com.rennolix.service

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * This can be used to send standard UTC time to server instead of gson's default behavior of sending
 * Date objects in the current Timezone.<br></br>
 * To use this adapter, configure the GsonBuilder as follow: `Gson gson = new
 * GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCDateAdapter()}.create()`;
 */
class GsonUTCDateAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {
    // Sample of server response date 2017-05-03T12:00:00.000Z
    private val dateFormat: SimpleDateFormat

    override fun serialize(src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(dateFormat.format(src))
    }

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date {
        try {
            return dateFormat.parse(json!!.asString)
        } catch (exception: ParseException) {
            throw JsonParseException(exception)
        }
    }

    init {
        dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }
}
