package com.intellij.go.fix.inspection

import com.intellij.codeInspection.lang.GlobalInspectionContextExtension
import com.intellij.codeInspection.lang.InspectionExtensionsFactory

/**
 * Adds a [GoFixGlobalInspectionContext] to every global inspection run, so `go fix` runs once before the
 * [GoFixInspection]s read its results.
 */
class GoFixInspectionExtensionsFactory : InspectionExtensionsFactory() {
  override fun createGlobalInspectionContextExtension(): GlobalInspectionContextExtension<*> = GoFixGlobalInspectionContext()
}
