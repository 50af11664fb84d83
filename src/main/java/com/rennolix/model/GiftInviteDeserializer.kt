/*
 * Deserializes a GiftInvite whose product arrives as a plain value. It pulls that value out, lets
 * a plain Gson map the rest, then sets productID from it. A null element yields an empty
 * GiftInvite.
 */
package com.rennolix.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

class GiftInviteDeserializer: JsonDeserializer<GiftInvite> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): GiftInvite {
        if(json != null){
            val json = json.asJsonObject
            val gson = Gson()
            var productId: String? = null
            if (json.isJsonObject){
                json.getAsJsonObject()?.get("product")?.let {
                    if (it.isJsonPrimitive) {
                        productId = it.getAsString()
                    }
                }
                // Removing the key, whether primitive or not, keeps the plain Gson pass from
                // mapping it; this also changes the caller's JSON object.
                json.remove("product")
            }
            val giftInvite = gson.fromJson(json, GiftInvite::class.java)
            productId?.let {
                giftInvite.productID = it
            }
            return giftInvite
        }
        return GiftInvite()
    }

}
