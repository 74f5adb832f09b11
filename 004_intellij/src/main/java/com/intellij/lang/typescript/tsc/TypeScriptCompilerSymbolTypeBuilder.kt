package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.types.TscNamedType
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** Builds IDE types that name a compiler symbol, placed at the symbol's first declaration. */
@Service(Service.Level.PROJECT)
class TypeScriptCompilerSymbolTypeBuilder(private val project: Project) {
  /**
   * The type named by [symbol], or null when the symbol has no name or, with [requireDeclarations], no
   * declaration the IDE can find.
   */
  fun buildTypeFromDeclarations(symbol: Symbol, requireDeclarations: Boolean): JSType? {
    val name = symbol.escapedName ?: return null
    val declaration = symbol.findPsiDeclarations().firstOrNull()
    if (requireDeclarations && declaration == null) return null
    return TscNamedType(name, JSTypeSource(declaration))
  }
}
