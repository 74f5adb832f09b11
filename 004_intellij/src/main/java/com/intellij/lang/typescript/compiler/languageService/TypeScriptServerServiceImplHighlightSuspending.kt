/*
 * Computes TypeScript highlighting errors for a PSI file: it resolves the virtual file and
 * normalized path, picks a tsconfig, has the service update files and gather annotations, then
 * post-processes them. A missing virtual file, missing path or missing annotation result yields
 * null rather than an empty list.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSFileHighlightingInfo
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.withServiceTraceSpan
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

import io.opentelemetry.api.trace.Span

internal suspend fun highlightSuspending(service: TypeScriptServerServiceImpl, rootSpan: Span, file: PsiFile): List<JSAnnotationError>? {
  val originalFile: VirtualFile = file.getVirtualFile() ?: return null
  val normalizedFileName: String = normalizedNameAndPath(originalFile) ?: return null
  // When saving changed configs reports true, highlighting is skipped and null is returned.
  if (TypeScriptLanguageServiceUtil.saveChangedConfigs(file)) {
    return null
  }
  val context: JSLanguageServiceUpdateContext = service.createUpdateContext(file.getVirtualFile())
  // Config lookup runs inside a "getConfig" trace span; a null config is passed on as is to both
  // later service calls.
  val tsConfig: TypeScriptConfig? = service.withServiceTraceSpan<TypeScriptConfig?>("getConfig") {
    TypeScriptConfigUtil.getPreferableConfig(file, false)
  }
  val highlightingInfo: JSFileHighlightingInfo = JSFileHighlightingInfo(file.getVirtualFile(), context)
  val annotations: List<JSAnnotationError> =
    service.updateFilesAndGetAnnotations(file, originalFile, normalizedFileName, highlightingInfo, tsConfig) ?: return null
  // Post-processing gets the same file, normalized path and config as the update step.
  return service.postProcessErrors(file, originalFile, normalizedFileName, annotations, tsConfig)
}
