/*
 * Holds an OpenAPI document read by Jackson as its info, paths and schema definitions, ignoring
 * unknown properties; absent paths or definitions default to empty maps.
 */
package com.intellij.kubernetes.model.openapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.Reader
import java.nio.file.Files
import java.nio.file.Path

@JsonIgnoreProperties(ignoreUnknown = true)
data class OpenApiSpec(
  @JsonProperty
  val info: Info? = null,
  @JsonProperty
  val paths: Map<String, Endpoint> = HashMap(),
  @JsonProperty
  val definitions: Map<String, SchemaObject> = HashMap()
) {
  companion object {
    /**
     * Shared instance with null info and empty maps.
     */
    val EMPTY = OpenApiSpec()

    fun loadFrom(path: Path): OpenApiSpec? {
      val mapper = ObjectMapper()
      // Jackson closes the source stream after reading unless its auto-close feature is turned
      // off.
      return mapper.readValue(Files.newInputStream(path), OpenApiSpec::class.java)
    }

    fun loadFrom(reader: Reader): OpenApiSpec? {
      return ObjectMapper().readValue(reader, OpenApiSpec::class.java)
    }
  }
}
