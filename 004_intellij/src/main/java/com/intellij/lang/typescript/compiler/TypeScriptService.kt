package com.intellij.lang.typescript.compiler

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.text.SemVer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import java.util.stream.Stream

/** A TypeScript language service: which files it takes, and completion, navigation, quick info and errors for them. */
interface TypeScriptService {
  val name: String
  val typeEvaluationSupport: TypeScriptServiceEvaluationSupport?
  val serviceVersion: SemVer?

  fun isAcceptable(file: VirtualFile): Boolean
  fun isTypeEvaluationEnabled(): Boolean
  fun isDisabledByContext(context: VirtualFile): Boolean
  fun isServiceCreated(): Boolean
  fun restart()
  fun openEditor(file: VirtualFile)
  fun closeLastEditor(file: VirtualFile)
  fun getCompletionMergeStrategy(parameters: CompletionParameters, file: PsiFile, context: PsiElement): CompletionMergeStrategy
  fun canHighlight(file: PsiFile): Boolean

  suspend fun getCompletionItemsSuspending(
    virtualFile: VirtualFile,
    document: Document,
    offset: Int,
    parameters: CompletionParameters,
  ): List<CompletionEntry>?

  fun processCompletionEntries(document: Document, offset: Int, resultSet: CompletionResultSet, completionEntries: List<CompletionEntry>)
  fun getNavigationFor(document: Document, sourceElement: PsiElement, offsetInSourceElement: Int): Array<PsiElement>
  fun getSignatureHelp(file: PsiFile, offset: Int): Future<Stream<JSFunctionType>>?
  fun getQuickInfoAt(usageElement: PsiElement, originalFile: VirtualFile): CompletableFuture<TypeScriptQuickInfoResponse>
  suspend fun highlightSuspending(file: PsiFile): List<JSAnnotationError>?

  /**
   * Whether the service answers completion with the symbol of each entry for [file]
   * ([com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase.getCompletionWithSymbols]); none does unless it says so.
   */
  fun supportsCompletionSymbols(file: VirtualFile): Boolean = false

  /** One completion proposal of the service. */
  interface CompletionEntry {
    val name: String
    fun createLookupElement(): com.intellij.codeInsight.lookup.LookupElement?
  }

  /** How the service's proposals join the IDE's own. */
  enum class CompletionMergeStrategy { MERGE, NON_CONTEXT, EXCLUSIVE }
}

/** A file and the service that evaluates its types. */
data class VirtualFileAndTypeScriptService(val file: VirtualFile, val service: TypeScriptService)

/** Which inlay hints the user turned on. */
data class InlayHintsPreferences(
  val nonLiteralParameterName: Boolean = false,
  val literalParameterName: Boolean = true,
  val includeParameterNameWhenArgumentMatchesName: Boolean = false,
  val functionParameterType: Boolean = false,
  val variableType: Boolean = false,
  val includeVariableTypeWhenTypeMatchesName: Boolean = false,
  val propertyDeclarationType: Boolean = false,
  val functionLikeReturnType: Boolean = false,
  val enumMemberValue: Boolean = false,
)
