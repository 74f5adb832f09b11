package com.intellij.lang.typescript.resolve

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Rejects types of the TypeScript service where the IDE's own answer should be used instead, e.g.
 * the type of a qualifier whose members a framework supplies.
 */
interface TypeScriptCompilerTypeFilter {
  /** Whether [type], the service's type of [context], can be used there. */
  fun isAcceptableType(type: JSType, context: JSExpression): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<TypeScriptCompilerTypeFilter> = ExtensionPointName.create("com.intellij.typescript.compilerTypeFilter")
  }
}
