package com.intellij.lang.typescript.tsc

import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.lsp.getTsGoTypeService
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.psi.PsiElement

/** Type requests of the IDE's type engine that a TypeScript service answers. */
object TypeScriptCompilerEvaluationFacade {
  /**
   * The service a type request about [element] goes to: the TypeScript-Go type evaluator where it
   * serves the element, else the first service that takes the element's file; null when that
   * service does not evaluate types.
   */
  @JvmStatic
  fun prepareTypeEngineRequestContext(element: PsiElement): TypeScriptTypeEngineRequestContext? {
    val project = element.project
    val (file, service) = getTsGoTypeService(project, element) ?: TypeScriptServiceHolder.getForElement(element) ?: return null
    if (!service.isTypeEvaluationEnabled() || service.typeEvaluationSupport == null) return null
    return TypeScriptTypeEngineRequestContext(service, file, TypeScriptConfigUtil.getConfigForFile(project, file)?.configFile)
  }
}
