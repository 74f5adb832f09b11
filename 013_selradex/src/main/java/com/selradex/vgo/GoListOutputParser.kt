package com.selradex.vgo

import com.selradex.vgo.project.VgoDependency
import com.selradex.vgo.project.VgoDependencyImpl
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.StringReader
import java.util.function.Function

/**
 * Reads the output of `go list -m -json`: a stream of JSON objects, one per module. [dirMapper] maps each reported
 * directory to a local path.
 */
class GoListOutputParser(private val dirMapper: Function<String?, String?>) {
  /** The modules of a build: the main modules (`"Main": true`) and the others. */
  class BuildList(val mainModules: List<VgoDependency>, val dependencies: List<VgoDependency>)

  /** @throws JsonParseException when [output] is not a stream of JSON objects */
  fun readDependencies(output: String): BuildList {
    val main = mutableListOf<VgoDependency>()
    val others = mutableListOf<VgoDependency>()
    for (json in readObjects(output)) {
      val dependency = toDependency(json)
      if (json.bool("Main")) main += dependency else others += dependency
    }
    return BuildList(main, others)
  }

  /**
   * The newer version `go list -m -u` found for each module that has one, by module path.
   * @throws JsonParseException when [output] is not a stream of JSON objects
   */
  fun readUpdates(output: String): Map<String, String> = readObjects(output).mapNotNull { json ->
    val version = json.getAsJsonObject("Update")?.string("Version") ?: return@mapNotNull null
    (json.string("Path") ?: throw JsonParseException("module without a Path: $json")) to version
  }.toMap()

  private fun readObjects(output: String): List<JsonObject> {
    val objects = mutableListOf<JsonObject>()
    try {
      val reader = JsonReader(StringReader(output)).apply { isLenient = true }
      while (reader.peek() != com.google.gson.stream.JsonToken.END_DOCUMENT) {
        val obj = JsonParser.parseReader(reader)
        if (!obj.isJsonObject) throw JsonParseException("not a module object: $obj")
        objects += obj.asJsonObject
      }
    }
    catch (e: java.io.IOException) {
      throw JsonParseException(e)
    }
    catch (e: IllegalStateException) {
      throw JsonParseException(e)
    }
    return objects
  }

  private fun toDependency(json: JsonObject): VgoDependencyImpl {
    val path = json.string("Path") ?: throw JsonParseException("module without a Path: $json")
    return VgoDependencyImpl(path, json.string("Version"), findDir(json.string("Dir")), json.string("GoVersion"),
                             json.getAsJsonObject("Replace")?.let(::toDependency), json.bool("Indirect"))
  }

  private fun findDir(dir: String?): VirtualFile? =
    dirMapper.apply(dir)?.let { LocalFileSystem.getInstance().findFileByPath(it) }

  private fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

  private fun JsonObject.bool(name: String): Boolean = get(name)?.takeIf { it.isJsonPrimitive }?.asBoolean == true
}
