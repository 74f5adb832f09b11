package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceResult

/** A zero-based line and column, as the type requests carry them. */
data class Position(val line: Int, val character: Int)

data class Range(val start: Position, val end: Position)

/** Where the type is asked for: the file, its project config and the range of the element. */
open class TypeScriptGetElementTypeRequestArgsBase(
  val file: String?,
  val projectFileName: String?,
  val range: Range,
  val typeRequestKind: String,
) : JSLanguageServiceObject

class TypeScriptGetElementTypeCommand(
  args: TypeScriptGetElementTypeRequestArgsBase,
  updateContext: TypeScriptServiceEvaluationSupport.UpdateContextInfo?,
) : TypeScriptGetElementTypeCommandBase<TypeScriptGetElementTypeRequestArgsBase>("ideGetElementType", args, updateContext) {
  override fun copyWithForceReturn(): TypeScriptGetElementTypeCommand = TypeScriptGetElementTypeCommand(args, getUpdateContext())
}

/** Commands of the type evaluator whose body is the JSON object the server returned. */
abstract class TypeScriptJsonObjectCommand<A : JSLanguageServiceObject>(command: String, arguments: A) :
  TypeScriptServiceQueueCommand<A, JsonObject?>(command, arguments) {
  override fun processResult(result: TypeScriptServiceResult): JsonObject? = result.body as? JsonObject
}

class TypeScriptGetSymbolTypeCommand(arguments: TypeScriptGetSymbolTypeRequestArgs) :
  TypeScriptJsonObjectCommand<TypeScriptGetSymbolTypeRequestArgs>("ideGetSymbolType", arguments)

class TypeScriptGetTypePropertiesCommand(arguments: TypeScriptGetTypePropertiesRequestArgs) :
  TypeScriptJsonObjectCommand<TypeScriptGetTypePropertiesRequestArgs>("ideGetTypeProperties", arguments)

class TypeScriptGetTypePropertyCommand(arguments: TypeScriptGetTypePropertyRequestArgs) :
  TypeScriptJsonObjectCommand<TypeScriptGetTypePropertyRequestArgs>("ideGetTypeProperty", arguments)

class TypeScriptDisposeProjectSnapshotRequestArgs(val ideTypeCheckerId: Int, val ideProjectId: Int) : JSLanguageServiceObject

/** Drops the server's snapshot of a checker; nothing comes back. */
class TypeScriptDisposeProjectSnapshotCommand(arguments: TypeScriptDisposeProjectSnapshotRequestArgs) :
  TypeScriptServiceQueueCommand<TypeScriptDisposeProjectSnapshotRequestArgs, Unit>("ideDisposeProjectSnapshot", arguments) {
  override fun processResult(result: TypeScriptServiceResult) {}
}

/** Carries no fields; the command needs no parameters. */
class TypeScriptGetSnapshotProjectsCommandArgs : JSLanguageServiceObject
