/*
 * A Gson deserializer that turns a JSON array of strings into a Realm list, wrapping each string
 * in a CategoryDisplayOption and keeping the array order.
 */
package com.rennolix.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.rennolix.model.CategoryDisplayOption

import io.realm.RealmList

import java.lang.reflect.Type

class DisplayOptionConverter :
  JsonDeserializer<RealmList<CategoryDisplayOption>> {
  override fun deserialize(
    json: JsonElement?,
    typeOfT: Type?,
    context: JsonDeserializationContext?
  ): RealmList<CategoryDisplayOption> {
    val list = RealmList<CategoryDisplayOption>()
    // A null value or a non-array value throws here, so the field must hold an array.
    val jArray = json!!.asJsonArray
    for (obj in jArray) {
      val raw = context!!.deserialize<String>(obj, String::class.java)
      list.add(CategoryDisplayOption(raw))
    }
    return list
  }
}
