package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject

/** Where completion with symbols is asked for: the file, its project config and the caret position. */
class TypeScriptGetCompletionSymbolsRequestArgs(
  val file: String?,
  val projectFileName: String?,
  val position: Position,
) : JSLanguageServiceObject

/**
 * "ideGetCompletionSymbols": the completion entries at a position, each with the symbol it proposes;
 * the body holds them under "items" beside the checker ids the symbols belong to.
 */
class TypeScriptGetCompletionSymbolsCommand(arguments: TypeScriptGetCompletionSymbolsRequestArgs) :
  TypeScriptJsonObjectCommand<TypeScriptGetCompletionSymbolsRequestArgs>("ideGetCompletionSymbols", arguments)
