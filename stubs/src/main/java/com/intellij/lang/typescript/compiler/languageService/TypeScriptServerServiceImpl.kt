// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSFileHighlightingInfo
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

/** The tsserver-backed TypeScript service; the protocol work is left to an implementation. */
abstract class TypeScriptServerServiceImpl {
  /** Grows by one each time the service process is (re)started. */
  open val currentSessionId: Long get() = 0

  open fun supportsInlayHints(file: PsiFile): Boolean = true

  open fun createUpdateContext(file: VirtualFile): JSLanguageServiceUpdateContext = JSLanguageServiceUpdateContext(file)

  abstract suspend fun updateFilesAndGetAnnotations(
    file: PsiFile,
    originalFile: VirtualFile,
    normalizedFileName: String,
    highlightingInfo: JSFileHighlightingInfo,
    tsConfig: TypeScriptConfig?,
  ): List<JSAnnotationError>?

  open fun postProcessErrors(
    file: PsiFile,
    originalFile: VirtualFile,
    normalizedFileName: String,
    annotations: List<JSAnnotationError>,
    tsConfig: TypeScriptConfig?,
  ): List<JSAnnotationError> = annotations

  companion object {
    /** Lines of [text]: one more than its line breaks. */
    @JvmStatic
    fun getLineCountForText(text: CharSequence): Int = text.count { it == '\n' } + 1

    /** Offset where the last of [lineCount] lines starts. */
    @JvmStatic
    fun getLastLineStartOffsetFromText(text: CharSequence, lineCount: Int): Int =
      if (lineCount <= 1) 0 else text.lastIndexOf('\n') + 1
  }
}
