/*
 * Request arguments pairing a type checker context with a symbol id that must be an Int or a
 * String. Equality and hash code use only the context and the id, not the fields copied in the
 * base class.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import java.util.Objects

class TypeScriptGetSymbolTypeRequestArgs(typeCheckerContext: TypeScriptServerTypeCheckerContext, val symbolId: Any) : TypeScriptCheckerContextRequestArgs(typeCheckerContext), JSLanguageServiceObject {
  init {
    // Any other id type makes require throw IllegalArgumentException.
    require(symbolId is Int || symbolId is String)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as TypeScriptGetSymbolTypeRequestArgs

    if (checkerContext != other.checkerContext) return false
    if (symbolId != other.symbolId) return false

    return true
  }

  override fun hashCode(): Int {
    return Objects.hash(checkerContext, symbolId)
  }
}
