/*
 * Suppresses language-server diagnostics reporting an unknown CSS at-rule found in
 * tailwindCssAtRules; all other diagnostics are decided by the parent filter.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.openapi.project.Project
import org.eclipse.lsp4j.Diagnostic

class JSFrameworkLspAnnotationErrorFilter(project: Project) : TypeScriptLspDiagnosticsFilter(project) {

  private val tailwindCssAtRules = listOf(
    "@tailwind",
    "@apply",
    "@config",
    "@variants",
    "@responsive",
    "@screen",
    "@theme",
    "@source",
    "@utility",
    "@variant",
    "@custom-variant",
    "@reference",
    "@plugin",
  )

  override fun accept(diagnostic: Diagnostic): Boolean {
    val message = diagnostic.message

    // With no such prefix this is empty; "Unknown at rule @apply" gives "@apply", an exact list
    // match, so it is dropped.
    val atRule = message.substringAfter("Unknown at rule ", "")
    if (atRule.isNotEmpty() && tailwindCssAtRules.contains(atRule)) {
      return false
    }

    return super.accept(diagnostic)
  }
}
