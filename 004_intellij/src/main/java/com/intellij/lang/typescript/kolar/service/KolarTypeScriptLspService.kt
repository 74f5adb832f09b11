/*
 * Ties an LSP-backed TypeScript service to Kolar: it takes the files the project's
 * KolarTranspilerService accepts and exposes a Kolar type evaluation support built for this
 * service.
 */
package com.intellij.lang.typescript.kolar.service

import com.intellij.lang.typescript.kolar.KolarTranspilerService
import com.intellij.lang.typescript.lsp.BaseLspTypeScriptService
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspIntegrationProvider

/** An LSP-backed TypeScript service for the files Kolar's transpilers take. */
abstract class KolarTypeScriptLspService(
  project: Project,
  providerClass: Class<out LspIntegrationProvider>,
  descriptor: KolarTypeScriptLspClientDescriptor,
) : BaseLspTypeScriptService(project, providerClass, descriptor) {

  /**
   * Asked on each call, so the answer follows the transpiler service's current state.
   */
  override fun isAcceptable(file: VirtualFile): Boolean = project.service<KolarTranspilerService>().isAcceptable(file)

  /**
   * Built once when the service is constructed and handed this service.
   */
  override val typeEvaluationSupport: KolarTypeScriptLspServiceEvaluationSupport = KolarTypeScriptLspServiceEvaluationSupport(project, this)

  /** Type evaluation of a Kolar service. */
  open class KolarTypeScriptLspServiceEvaluationSupport(project: Project, service: KolarTypeScriptLspService) :
    BaseLspTypeScriptServiceEvaluationSupport(project, service)
}
