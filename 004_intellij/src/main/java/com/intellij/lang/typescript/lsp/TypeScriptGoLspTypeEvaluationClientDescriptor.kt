package com.intellij.lang.typescript.lsp

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.project.Project
import com.intellij.platform.lsp.api.LspIntegrationProvider
import com.intellij.platform.lsp.api.customization.LspCustomization
import org.eclipse.lsp4j.services.LanguageServer

/** Owner of the TypeScript Go type-evaluation LSP client. */
class TypeScriptGoTypeEvaluationLspIntegrationProvider : LspIntegrationProvider

/**
 * The TypeScript Go server that only evaluates types: the executable the
 * `typescript.ts-go.type-evaluator.path` registry value names, talking LSP over its stdio.
 */
class TypeScriptGoLspTypeEvaluationClientDescriptor(project: Project) :
  TypeScriptLspClientDescriptor(project, JavaScriptBundle.message("typescript.go.type.evaluation.name")) {
  override val lspCustomization: LspCustomization = TypeScriptGoLspCustomization(project)
  override val lsp4jServerClass: Class<out LanguageServer> = TypeScriptGoLsp4jServer::class.java

  /** Throws ExecutionException when no evaluator executable is set. */
  override fun createCommandLine(): GeneralCommandLine {
    val executablePath = tSGoTypeEvalExecutablePath.ifEmpty {
      throw ExecutionException(JavaScriptBundle.message("typescript.go.type.evaluation.no.executable"))
    }
    return GeneralCommandLine(getTsGoCommandLine(executablePath))
  }
}
