package com.intellij.lang.typescript.tsc

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.tsc.gen.NodeImpl
import com.intellij.lang.typescript.tsc.gen.NodeObjectDataMap
import com.intellij.lang.typescript.tsc.gen.NodeObjectProperty
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.SymbolImpl
import com.intellij.lang.typescript.tsc.gen.SymbolObjectDataMap
import com.intellij.lang.typescript.tsc.gen.SymbolObjectProperty
import com.intellij.lang.typescript.tsc.gen.TypeImpl
import com.intellij.lang.typescript.tsc.gen.TypeObjectProperty
import com.intellij.lang.typescript.tsc.gen.TypeObjectPropertyDataMap
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.tsc.gen.TsOneToSixAndTsGoForkCheckerContext
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import io.opentelemetry.api.trace.Span
import java.util.concurrent.CompletableFuture
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Position
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Range
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionItem
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetCompletionSymbolsCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetCompletionSymbolsRequestArgs
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import kotlinx.coroutines.future.await

/**
 * Type evaluation through a TypeScript service: turns the objects the service returns into compiler
 * objects bound to the checker context they came from.
 */
abstract class TypeScriptServiceEvaluationSupportBase(val project: Project) : TypeScriptServiceEvaluationSupport {
  /** The service the types come from, if any. */
  open val service: TypeScriptService? get() = null

  open val serviceLifespan: Span? get() = null

  /** Whether the IDE's own engine takes over where the service gives no type. */
  open val fallbackToBuiltInTypeEngine: Boolean get() = false

  /** Brings the service up to date with the files a request is about. */
  open suspend fun commitDocuments(updateContext: TypeScriptServiceEvaluationSupport.UpdateContextInfo) {}

  open suspend fun <T> executeCommandOnRequestQueue(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, T?>): T? = null

  /** Called before each command, e.g. to start what the command needs. */
  open fun beforeExecuteCommand() {}

  /** The path the service knows [virtualFile] by. */
  open fun getFilePath(virtualFile: VirtualFile): CompletableFuture<String>? = CompletableFuture.completedFuture(virtualFile.path)

  open fun findLocalFileByPath(path: String): CompletableFuture<VirtualFile>? =
    LocalFileSystem.getInstance().findFileByPath(path)?.let { CompletableFuture.completedFuture(it) }

  /** Types are made anew for each answer, so nothing is kept to drop. */
  override fun dropCaches() {}

  /** A type the service returned for a request about [requestUri]. */
  open fun deserializeTscType(body: JsonObject, requestUri: String): Type? =
    deserializeTscObjectTsOneToSixAndFork(body, contextOf(body, requestUri)) as? Type

  open fun deserializeTscObjectProperties(body: JsonElement, requestUri: String): Type =
    deserializeTscObjectTsOneToSixAndFork(body.asJsonObject, contextOf(body.asJsonObject, requestUri)) as Type

  open fun deserializeTscSymbol(body: JsonElement, checkerContext: TypeScriptServerTypeCheckerContext): Symbol =
    deserializeTscObjectTsOneToSixAndFork(body.asJsonObject, checkerContext) as Symbol

  /**
   * The service's completion at [offset] of [file] (asked in the project of [projectFile], for
   * [element]) with the symbol each entry proposes; empty when the service gives no answer.
   */
  open fun getCompletionWithSymbols(element: PsiElement, offset: Int, file: VirtualFile, projectFile: VirtualFile?): List<TypeScriptCompletionItem> {
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return emptyList()
    val line = document.getLineNumber(offset)
    val position = Position(line, offset - document.getLineStartOffset(line))
    var path: String? = null
    val body = runBlockingCancellable {
      path = getFilePath(file)?.await()
      val projectPath = projectFile?.let { getFilePath(it)?.await() }
      commitDocuments(TypeScriptServiceEvaluationSupport.UpdateContextInfo(file, projectFile))
      executeCommandOnRequestQueue(TypeScriptGetCompletionSymbolsCommand(TypeScriptGetCompletionSymbolsRequestArgs(path, projectPath, position)))
    } ?: return emptyList()
    val context = contextOf(body, path ?: file.path)
    return (body["items"] as? JsonArray)?.mapNotNull { entry ->
      val item = entry as? JsonObject ?: return@mapNotNull null
      TypeScriptCompletionItem(item.string("label") ?: return@mapNotNull null).apply {
        insertText = item.string("insertText")
        filterText = item.string("filterText")
        sortText = item.string("sortText")
        detail = item.string("detail")
        symbol = (item["symbol"] as? JsonObject)?.let { deserializeTscObjectTsOneToSixAndFork(it, context) as? Symbol }
      }
    }.orEmpty()
  }

  private fun JsonObject.string(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

  private fun contextOf(body: JsonObject, requestUri: String): TypeScriptServerTypeCheckerContext =
    TsOneToSixAndTsGoForkCheckerContext(body["ideProjectId"]?.asInt ?: -1, body["ideTypeCheckerId"]?.asInt ?: -1, requestUri, this)

  /**
   * Reads an object of the tsserver 1–6 / TypeScript-Go fork protocol: one with an `escapedName` is
   * a symbol, one with a `range` or `fileName` a node (a declaration), any other a type; nested
   * objects and arrays are read the same way.
   */
  fun deserializeTscObjectTsOneToSixAndFork(obj: JsonObject, context: TypeScriptServerTypeCheckerContext): Any {
    if (obj.has("range") || obj.has("fileName")) {
      return NodeImpl(NodeObjectDataMap().apply {
        update(obj.size() + 1) {
          this[NodeObjectProperty.ideTypeCheckerContext] = context
          obj.string("fileName")?.let { this[NodeObjectProperty.fileName] = it }
          (obj["range"] as? JsonObject)?.let { this[NodeObjectProperty.range] = Range(position(it["start"]), position(it["end"])) }
          (obj["parent"] as? JsonObject)?.let { this[NodeObjectProperty.parent] = deserializeTscObjectTsOneToSixAndFork(it, context) }
        }
      })
    }
    return if (obj.has("escapedName")) {
      SymbolImpl(SymbolObjectDataMap().apply {
        update(obj.size() + 1) {
          this[SymbolObjectProperty.ideTypeCheckerContext] = context
          for (property in SymbolObjectProperty.entries) {
            obj[property.name]?.let { this[property] = readValue(it, context) }
          }
        }
      })
    }
    else {
      TypeImpl(TypeObjectPropertyDataMap().apply {
        update(obj.size() + 1) {
          this[TypeObjectProperty.ideTypeCheckerContext] = context
          for (property in TypeObjectProperty.entries) {
            obj[property.name]?.let { this[property] = readValue(it, context) }
          }
          // tsserver sends ids as numbers, the API as strings
          obj["id"]?.let { this[TypeObjectProperty.idStr] = it.asString }
        }
      })
    }
  }

  private fun position(element: JsonElement): Position =
    element.asJsonObject.let { Position(it["line"].asInt, it["character"].asInt) }

  private fun readValue(element: JsonElement, context: TypeScriptServerTypeCheckerContext): Any? = when {
    element.isJsonNull -> null
    element.isJsonObject -> deserializeTscObjectTsOneToSixAndFork(element.asJsonObject, context)
    element is JsonArray -> element.map { readValue(it, context) }
    element.asJsonPrimitive.isBoolean -> element.asBoolean
    element.asJsonPrimitive.isNumber -> element.asNumber.let { n -> if (n.toDouble() == n.toInt().toDouble()) n.toInt() else n.toDouble() }
    else -> element.asString
  }
}
