/*
 * A project-level LSP service that supplies TypeScript type evaluation from a Go-based server. It
 * is built from its integration provider and client descriptor. Type evaluation is enabled only
 * when the compiler settings request types from the server and canUseTsGoTypeEvaluationService
 * passes.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

@Service(Service.Level.PROJECT)
class TypeScriptGoTypeEvaluationLspService(project: Project) : BaseLspTypeScriptService(
  project,
  TypeScriptGoTypeEvaluationLspIntegrationProvider::class.java,
  TypeScriptGoLspTypeEvaluationClientDescriptor(project)
) {
  override val name: String = JavaScriptBundle.message("typescript.go.type.evaluation.name")

  override val diagnosticsConfiguration: DiagnosticsConfiguration
    get() = PullDiagnostics

  override val fallbackToBuiltInTypeEngine: Boolean
    get() = true

  /**
   * Returns false for every file, so no file is taken on through this check.
   */
  override fun isAcceptable(file: VirtualFile): Boolean {
    return false
  }

  override fun isTypeEvaluationEnabled(): Boolean {
    return TypeScriptCompilerSettings.getSettings(project).useTypesFromServer && canUseTsGoTypeEvaluationService(project)
  }
}
