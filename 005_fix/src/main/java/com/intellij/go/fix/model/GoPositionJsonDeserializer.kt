/*
 * Lets Gson read a GoPosition from a JSON string such as "main.go:12:4". A non-string value, or a
 * string that parse rejects, deserializes to null.
 */
package com.intellij.go.fix.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

import java.lang.reflect.Type

internal object GoPositionJsonDeserializer : JsonDeserializer<GoPosition> {
  override fun deserialize(
    json: JsonElement,
    typeOfT: Type,
    context: JsonDeserializationContext,
  ): GoPosition? {
    val primitive = json as? JsonPrimitive ?: return null
    if (!primitive.isString) return null
    return GoPosition.parse(primitive.asString)
  }
}
