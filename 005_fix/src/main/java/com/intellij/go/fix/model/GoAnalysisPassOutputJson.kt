/*
 * Parses the JSON output of analysis passes into a GoAnalysisPassOutput. The input is read as a
 * run of top-level objects, each mapping package name to pass name to either an array of
 * diagnostics or an error object. Objects that name the same package are merged, appending the
 * lists of matching passes in input order. Error results are logged at debug level and yield no
 * diagnostics, and any other shape throws JsonParseException.
 */
package com.intellij.go.fix.model

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.intellij.openapi.diagnostic.logger
import java.io.InputStream
import java.io.Reader
import java.util.LinkedHashMap
import kotlin.text.Charsets

object GoAnalysisPassOutputJson {
    private val LOG = logger<GoAnalysisPassOutputJson>()

    /**
     * GoPosition values are read through GoPositionJsonDeserializer; all other types use Gson's
     * reflection defaults.
     */
    private val gson = GsonBuilder().registerTypeAdapter(GoPosition::class.java, GoPositionJsonDeserializer).create()

    fun parseSequence(content: String): GoAnalysisPassOutput {
        // Blank text returns EMPTY without making a reader; non-blank input holding no objects
        // still ends as EMPTY below.
        if (content.isBlank()) return GoAnalysisPassOutput.EMPTY
        content.reader().use { return parseSequence(it) }
    }

    fun parseSequence(inputStream: InputStream): GoAnalysisPassOutput {
        // Bytes are decoded as UTF-8, and closing the reader also closes the stream.
        inputStream.reader(Charsets.UTF_8).use { return parseSequence(it) }
    }

    // Reads a stream of concatenated JSON objects and merges them per package
    private fun parseSequence(reader: Reader): GoAnalysisPassOutput {
        val packages = linkedMapOf<String, GoAnalysisPackageOutput>()

        JsonReader(reader).use { jsonReader ->
            jsonReader.isLenient = true
            while (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                mergeInto(packages, gson.fromJson(jsonReader, JsonElement::class.java) ?: throw JsonParseException("Go analysis pass output must be a JSON object"))
            }
        }

        return if (packages.isEmpty()) GoAnalysisPassOutput.EMPTY else GoAnalysisPassOutput(packages)
    }

    /**
     * Merging into a map the caller owns lets several inputs collect together; {"p":{"vet":[a]}}
     * then {"p":{"vet":[b]}} leaves p with vet [a, b].
     */
    fun mergeInto(packages: MutableMap<String, GoAnalysisPackageOutput>, element: JsonElement) {
        val root = element as? JsonObject ?: throw JsonParseException("Go analysis pass output must be a JSON object")

        for ((packageName, packageElement) in root.entrySet()) {
            // The whole package is parsed before the map is touched, so a malformed pass throws
            // without changing that package's entry.
            val packageOutput = parsePackageOutput(packageName, packageElement)
            packages[packageName] = appendPackageOutput(packages[packageName], packageOutput)
        }
    }

    private fun parsePackageOutput(packageName: String, element: JsonElement): GoAnalysisPackageOutput {
        val packageObject = element as? JsonObject ?: throw JsonParseException("Go analysis package output must be a JSON object")
        val passes = packageObject.entrySet().associate { (passName, passElement) ->
            passName to parsePassDiagnostics(packageName, passName, passElement)
        }
        return GoAnalysisPackageOutput(passes)
    }

    /**
     * Copies the existing passes into a new map instead of changing the existing output; passes
     * seen for the first time go at the end.
     */
    private fun appendPackageOutput(existing: GoAnalysisPackageOutput?, packageOutput: GoAnalysisPackageOutput): GoAnalysisPackageOutput {
        if (existing == null) return packageOutput

        val passes = LinkedHashMap(existing.passes)
        for ((passName, diagnostics) in packageOutput.passes) {
            passes[passName] = passes[passName].orEmpty() + diagnostics
        }
        return GoAnalysisPackageOutput(passes)
    }

    private fun parsePassDiagnostics(packageName: String, passName: String, element: JsonElement): List<GoAnalysisDiagnostic> {
        if (element.isJsonArray) {
            // Each array element is built into a GoAnalysisDiagnostic by reflection through
            // diagnosticsJsonType.
            return gson.fromJson(element, diagnosticsJsonType)
        }

        // An object result carries an error instead of diagnostics
        if (element.isJsonObject) {
            // A missing or non-primitive error value becomes an empty string, so nothing is logged
            // for it.
            val error = element.asJsonObject.get("error")
                ?.takeIf { it.isJsonPrimitive }
                ?.asString
                .orEmpty()

            if (error.isNotBlank() && LOG.isDebugEnabled) {
                LOG.debug("`go fix` pass `$passName` returned an error for package `$packageName`: $error")
            }
            return emptyList()
        }

        // Reached for strings, numbers, booleans and null as a pass result.
        throw JsonParseException("Go analysis pass result must be a JSON array or object")
    }
}

/**
 * The TypeToken keeps the List element type, which a plain class literal would lose.
 */
private val diagnosticsJsonType = object : TypeToken<List<GoAnalysisDiagnostic>>() {}.type
