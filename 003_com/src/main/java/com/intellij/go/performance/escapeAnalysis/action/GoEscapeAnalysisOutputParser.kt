package com.intellij.go.performance.escapeAnalysis.action

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState
import com.intellij.go.performance.escapeAnalysis.OutputLine
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventFactory
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.openapi.components.Service
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.path.EelPath
import com.intellij.platform.eel.provider.asNioPath
import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import com.intellij.openapi.diagnostic.Logger

@Service(Service.Level.APP)
internal class GoEscapeAnalysisOutputParser {

  /**
   * Collects escape analysis diagnostics from the JSON files under [outputDir] and from the plaintext [stderr] lines.
   */
  fun parse(
    outputDir: Path,
    stderr: List<String>,
    packageDir: String,
    eelDescriptor: EelDescriptor,
  ): List<OutputLine> {
    val jsonLines = parseJsonDiagnostics(outputDir, packageDir, eelDescriptor)
    val plaintextLines = parsePlaintextDiagnostics(stderr)
    // Prefer structured JSON results and only keep stderr rows that are not duplicates.
    if (jsonLines.isNotEmpty() && plaintextLines.isNotEmpty()) {
      // Keys compare path, line, column and classified event type, so a stderr row matching a JSON
      // row on all four is dropped even if its message text differs.
      val jsonKeys = jsonLines.mapTo(HashSet()) { it.dedupKey() }
      val deduplicated = plaintextLines.filter { it.dedupKey() !in jsonKeys }
      return jsonLines + deduplicated
    }
    return jsonLines + plaintextLines
  }

  private fun parsePlaintextDiagnostics(lines: List<String>): List<OutputLine> {
    if (lines.isEmpty()) return emptyList()
    val seen = HashSet<OutputLineDedupKey>()
    val result = ArrayList<OutputLine>()

    // Each entry may hold several newline-separated lines, so entries are split before matching.
    for (rawLine in lines.asSequence().flatMap { it.lineSequence() }) {
      val trimmed = rawLine.trim()
      // Lines not fully matching the "path:line:col: message" pattern are ignored.
      val match = PLAINTEXT_LINE_PATTERN.matchEntire(trimmed) ?: continue
      val (_, rawPath, lineStr, colStr, message) = match.groupValues
      val lineNum = lineStr.toInt()
      val colNum = colStr.toInt()
      // Remove the leading "./" prefix and normalize separators.
      // e.g., "./main.go" -> "main.go", "subdir/foo.go" is kept as is.
      val relPath = rawPath.removePrefix("./").replace('\\', '/')
      val eventType = GoEscapeAnalysisEventFactory.classifyByMessage(message)
      // Repeated stderr lines, e.g. the same report printed twice, collapse to the first
      // occurrence with the same position and event type.
      if (!seen.add(OutputLineDedupKey(relPath, lineNum, colNum, eventType))) continue
      result.add(
        OutputLine(
          text = "$relPath:$lineNum:$colNum: $message",
          filePath = relPath,
          line = lineNum,
          column = colNum,
          code = null,
          isAbsolutePath = false,
        )
      )
    }
    return result
  }

  private fun OutputLine.dedupKey(): OutputLineDedupKey {
    val structuredCode = code
    val resolvedType =
      if (structuredCode == null) GoEscapeAnalysisEventFactory.classifyByMessage(text.substringAfter(": ", text))
      else GoEscapeAnalysisEventFactory.classifyByCode(structuredCode)
    return OutputLineDedupKey(filePath = filePath, line = line, column = column, eventType = resolvedType)
  }

  private fun parseJsonDiagnostics(
    outputDir: Path,
    packageDir: String,
    eelDescriptor: EelDescriptor,
  ): List<OutputLine> {
    if (!Files.isDirectory(outputDir)) return emptyList()
    // Normalized so the startsWith check below is not broken by "." or ".." segments.
    val packageDirPath = Path.of(packageDir).normalize()

    val outputFiles = try {
      Files.walk(outputDir).use { stream ->
        stream.filter { Files.isRegularFile(it) && it.extension == "json" }.toList()
      }
    } catch (e: IOException) {
      LOG.warn("Failed to walk escape analysis output directory: $outputDir", e)
      return emptyList()
    }

    // A file that fails to open or parse contributes nothing, and the other files are still read.
    return outputFiles.flatMap { outputFile ->
      try {
        parseFile(outputFile, packageDirPath, eelDescriptor)
      } catch (e: Exception) {
        LOG.warn("Failed to parse escape analysis output file: $outputFile", e)
        emptyList()
      }
    }
  }

  private fun parseFile(file: Path,
                        packageDirPath: Path,
                        eelDescriptor: EelDescriptor,
  ): List<OutputLine> {
    val result = mutableListOf<OutputLine>()
    val gson = com.google.gson.Gson()

    Files.newBufferedReader(file).use { bufferedReader ->
      com.google.gson.stream.JsonReader(bufferedReader).use { reader ->
        reader.strictness = com.google.gson.Strictness.LENIENT
        // An empty file yields nothing instead of failing on the path read.
        if (reader.peek() == com.google.gson.stream.JsonToken.END_DOCUMENT) return emptyList()

        // First entry in the diag file is the absolute file path.
        val absoluteFilePath = parseAbsolutePath(reader, gson) ?: return emptyList()
        val (filePath, isAbsolute) = toRelativeOrMapped(absoluteFilePath, packageDirPath, eelDescriptor)

        // Remaining entries are diagnostics - parse them one by one from the stream.
        while (reader.peek() != com.google.gson.stream.JsonToken.END_DOCUMENT) {
          try {
            // Each diagnostic is read straight from the stream, so one malformed entry is logged
            // and skipped without losing the rest of the file.
            val diagnostic = gson.fromJson<JsonDiagnostic>(reader, JsonDiagnostic::class.java)
            val outputLine = convertDiagnostic(diagnostic, filePath, isAbsolute, packageDirPath, eelDescriptor)
            if (outputLine != null) result.add(outputLine)
          } catch (e: Exception) {
            LOG.debug("Skipping malformed diagnostic in $file", e)
            try {
              reader.skipValue()
            }
            catch (skipError: Exception) {
              LOG.debug("Cannot continue reading diagnostics in $file", skipError)
              break
            }
          }
        }
      }
    }

    return result
  }

  private fun parseAbsolutePath(
    reader: com.google.gson.stream.JsonReader,
    gson: com.google.gson.Gson,
  ): String? {
    return when (reader.peek()) {
      com.google.gson.stream.JsonToken.STRING -> uriToPath(reader.nextString())
      com.google.gson.stream.JsonToken.BEGIN_OBJECT -> gson.fromJson<JsonFileMetadata>(reader, JsonFileMetadata::class.java).file
      else -> null
    }
  }

  /**
   * Safely resolves the given absolute path using provided [eelDescriptor].
   *
   * Returns the path relative to the package directory and `isAbsolute=false` when it is inside the package.
   *
   * Returns the absolute path itself and `isAbsolute=true` when it is outside the package.
   *
   * Falls back to the file name (or the raw path if it has none) with `isAbsolute=false` when the path cannot be parsed.
   */
  private fun toRelativeOrMapped(
    absolutePath: String,
    packageDirPath: Path,
    eelDescriptor: EelDescriptor,
  ): Pair<String, Boolean> {
    // Parsing can throw for paths foreign to the descriptor's environment; that case falls through
    // to the name-only fallback.
    val path = runCatching { EelPath.parse(absolutePath, eelDescriptor).asNioPath() }.getOrNull()
    if (path == null) {
      // Only '/' is used as the separator here, so "/a/b/main.go" gives "main.go", while a path
      // ending in '/' keeps the raw string.
      val name = absolutePath.substringAfterLast('/')
      return (name.ifEmpty { absolutePath }) to false
    }
    return if (path.startsWith(packageDirPath)) {
      // Separators become '/' so relative paths match the plaintext form used by the dedup keys.
      packageDirPath.relativize(path).toString().replace('\\', '/') to false
    }
    else {
      path.toString() to true
    }
  }

  private fun convertDiagnostic(
    diagnostic: JsonDiagnostic,
    filePath: String,
    isAbsolute: Boolean,
    packageDirPath: Path,
    eelDescriptor: EelDescriptor,
  ): OutputLine? {
    if (diagnostic.message.isBlank()) return null

    val line = diagnostic.range.start.line
    val col = diagnostic.range.start.character
    val endLine = diagnostic.range.end.line
    val endCol = diagnostic.range.end.character
    val flowChain = parseFlowChain(diagnostic, packageDirPath, eelDescriptor)
    val text = "$filePath:$line:$col: ${diagnostic.message}"

    // A range is kept only when the end line is positive and differs from the start; a point range
    // such as 12:5–12:5, or an end line of 0, gives null end fields.
    val hasRange = endLine > 0 && (endLine != line || endCol != col)
    return OutputLine(
      text = text,
      filePath = filePath,
      line = line,
      column = col,
      flowChain = flowChain,
      code = diagnostic.code.takeIf { it.isNotEmpty() },
      isAbsolutePath = isAbsolute,
      endLine = if (hasRange) endLine else null,
      endColumn = if (hasRange) endCol else null,
    )
  }

  private fun parseFlowChain(
    diagnostic: JsonDiagnostic,
    packageDirPath: Path,
    eelDescriptor: EelDescriptor,
  ): List<GoEscapeAnalysisState.FlowStep> {
    val relatedInfo = diagnostic.relatedInformation ?: return emptyList()
    // The result has one step per related entry, in the same order.
    return relatedInfo.map { info ->
      val rawInfoPath = uriToPath(info.location.uri)
      // Empty paths are not normalized.
      val (infoFilePath, infoIsAbsolute) = rawInfoPath.takeIf { it.isNotEmpty() }
                                             ?.let { toRelativeOrMapped(it, packageDirPath, eelDescriptor) }
                                           ?: null to false
      val rawText = info.message
      val infoLine = info.location.range.start.line
      val infoCol = info.location.range.start.character
      // A line of 0 or below is treated as missing, so only the raw message is shown.
      val formattedText = if (infoFilePath.isNullOrEmpty() || infoLine <= 0) {
        // Keep related info as raw message when file/line is missing.
        rawText
      }
      else {
        // Only the file name appears in the text, e.g. "from main.go:10:4: ...", while the full
        // path stays in the step's file field.
        val infoFileName = Path.of(infoFilePath).fileName?.toString() ?: infoFilePath
        "from $infoFileName:$infoLine:$infoCol: $rawText"
      }
      GoEscapeAnalysisState.FlowStep(
        displayText = formattedText,
        filePath = infoFilePath?.takeIf { it.isNotEmpty() },
        line = infoLine,
        column = infoCol,
        isAbsolutePath = infoIsAbsolute,
      )
    }
  }

  /**
   * Translates a `file://` URI to a file path.
   *
   * `file:///usr/local/main.go` becomes `/usr/local/main.go`.
   * `file:///C:/dir/main.go` becomes `C:/dir/main.go` (leading slash before drive letter stripped).
   * Non-file URIs are returned unchanged.
   */
  fun uriToPath(uri: String): String {
    if (!uri.startsWith("file://")) return uri
    val rawPath = uri.removePrefix("file://")
    // Strips the slash only in the "/X:" drive form, so "/C:/dir" becomes "C:/dir" but "/usr/x" is
    // kept.
    val stripped = if (rawPath.length >= 3 && rawPath[0] == '/' && rawPath[2] == ':') {
      rawPath.substring(1)
    }
    else {
      rawPath
    }

    // Decoding turns escapes such as "%20" into characters; a literal '+' in the path is kept as is.
    return URLDecoder.decode(stripped.replace("+", "%2B"), StandardCharsets.UTF_8)
  }

  /**
   * Maps a gopls diagnostic code string to a display category given to UI.
   */
  fun mapCodeToCategory(code: String): String = GoEscapeAnalysisEventFactory.classify(code, "").type.categoryName

  private data class OutputLineDedupKey(
    val filePath: String?,
    val line: Int?,
    val column: Int?,
    val eventType: GoEscapeAnalysisEventType,
  )
}

/**
 * Extension of the output file, without the leading dot.
 */
private val OUTPUT_FILE_EXTENSION = "json"

// Matches compiler diagnostics of the form "file.go:line:column: message"
private val PLAINTEXT_LINE_PATTERN = Regex("""^(\S+\.go):(\d+):(\d+):\s+(.+?)\s*$""")

private val LOG = Logger.getInstance(GoEscapeAnalysisOutputParser::class.java)
