/*
 * Supplies parameter info for TypeScript calls by asking the TypeScript service for signature help
 * at the start of the argument list, and uses the base handler's signatures when the service
 * yields nothing. Files that TypeScript Go accepts get null from this handler.
 */
package com.intellij.lang.typescript.hint

import com.intellij.injected.editor.VirtualFileWindow
import com.intellij.javascript.JSParameterInfoHandler
import com.intellij.lang.javascript.psi.JSArgumentsHolder
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.lsp.getTsGoLSPService
import com.intellij.psi.util.endOffset
import kotlin.sequences.Sequence
import kotlin.streams.asSequence

class TypeScriptParameterInfoHandler : JSParameterInfoHandler() {

  override fun skipTypeScript(): Boolean = false

  override fun fillSignaturesForArgumentList(argList: JSArgumentsHolder): Sequence<JSFunctionType>? {
    val project = argList.project
    // Returning here skips both the service request and the base lookup.
    if (getTsGoLSPService(project).isAcceptable(argList.containingFile.virtualFile)) return null

    return getServiceSignatureHelp(argList) ?: super.fillSignaturesForArgumentList(argList)
  }

  private fun getServiceSignatureHelp(argList: JSArgumentsHolder): Sequence<JSFunctionType>? {
    val file = argList.containingFile!!
    val project = file.project
    val sourceFile = file.virtualFile
    // Injected fragments return null, which hands them to the base lookup.
    if (sourceFile is VirtualFileWindow) return null
    if (!TypeScriptLanguageServiceUtil.useServiceParameterInfo(project, sourceFile)) return null
    val service = TypeScriptServiceHolder.getForFile(project, sourceFile) ?: return null

    val firstArgument = argList.arguments.firstOrNull()
    // With no arguments, the offset is the end of the first child, such as just after "(" in
    // "foo()", or the list's own offset if it has no children.
    val firstArgumentOffset = if (firstArgument != null) firstArgument.textOffset else {
      val lParen = argList.firstChild

      if (lParen != null) lParen.endOffset else argList.textOffset
    }

    // A timeout or empty reply gives null here, so the caller falls back to the base handler.
    return JSLanguageServiceUtil.awaitFuture(service.getSignatureHelp(file, firstArgumentOffset), JSLanguageServiceUtil.shortTimeout)?.asSequence()
  }
}
