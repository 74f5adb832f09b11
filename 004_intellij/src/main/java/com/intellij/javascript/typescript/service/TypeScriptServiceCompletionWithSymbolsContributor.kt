/*
 * Adds TypeScript language-service completions that carry symbols, at property-name positions and
 * qualified references, while the other contributors run in a coroutine. Their results are held
 * back until the service's items have been passed. fillCompletionVariants checks the registry
 * flag, the dialect, the PolySymbols block and the position pattern. It then marks the completion
 * process, launches the remaining contributors and calls doComplete. If that succeeds, it waits
 * for the buffered results and flushes them. Otherwise it cancels the job, clears the mark and
 * runs the remaining contributors synchronously.
 */
package com.intellij.javascript.typescript.service

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProcessEx
import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementWeigher
import com.intellij.injected.editor.DocumentWindow
import com.intellij.javascript.typeEngine.getTSType
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.completion.JSCompletionContributor
import com.intellij.lang.javascript.completion.JSPatternBasedCompletionContributor
import com.intellij.lang.javascript.completion.createLookupElementWithSymbol
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.typescript.lsp.BaseLspTypeScriptService
import com.intellij.lang.typescript.resolve.TypeScriptCompilerTypeFilter
import com.intellij.lang.typescript.tsc.TypeScriptCompilerEvaluationFacade
import com.intellij.lang.typescript.tsc.TypeScriptServiceEvaluationSupportBase
import com.intellij.lang.typescript.tsc.TypeScriptTypeEngineRequestContext
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.util.removeUserData
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.registry.Registry
import com.intellij.polySymbols.completion.PolySymbolsCompletionProviderBase
import com.intellij.polySymbols.js.JsSymbolKinds
import com.intellij.psi.PsiElement
import kotlinx.coroutines.launch
import kotlinx.coroutines.future.asCompletableFuture
import org.eclipse.lsp4j.CompletionItem
import java.util.concurrent.atomic.AtomicBoolean

class TypeScriptServiceCompletionWithSymbolsContributor : CompletionContributor() {
  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    if (!Registry.`is`("typescript.service.completion.withSymbolsContributorEnabled")) {
      return
    }
    val position = parameters.position
    if (!DialectDetector.isTypeScript(position)) {
      return
    }

    val symbolKinds = arrayOf(
      JsSymbolKinds.JS_PROPERTIES,
      JsSymbolKinds.JS_SYMBOLS,
      JsSymbolKinds.JS_STRING_LITERALS,
    )
    // Stops when PolySymbols completion has blocked further completion for any of the property,
    // symbol or string-literal kinds.
    if (PolySymbolsCompletionProviderBase.isFurtherCodeCompletionPreventedFor(parameters, *symbolKinds)) {
      return
    }
    val parent = parameters.position.parent

    // Because && binds tighter than ||, a property-name position is accepted whatever its parent
    // is, while a reference-expression position is accepted only when that reference has a
    // qualifier.
    if (JSPatternBasedCompletionContributor.PROPERTY_NAME_PATTERN.accepts(parameters.position)
        || JSPatternBasedCompletionContributor.REFERENCE_EXPRESSION_PATTERN.accepts(parameters.position) && (parent as? JSReferenceExpression)?.hasQualifier() == true) {
      // The grandparent's original element is used, falling back to the original of its containing
      // file. If neither exists, the method returns without adding anything to the result set.
      val originalPsiElement = parent.parent
      val originalElement =
        CompletionUtil.getOriginalElement(originalPsiElement)
        ?: CompletionUtil.getOriginalElement(originalPsiElement.containingFile)
        ?: return
      val project = originalElement.project

      JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(originalElement) {
        val requestContext = TypeScriptCompilerEvaluationFacade.prepareTypeEngineRequestContext(originalElement) ?: return@withTypeEvaluationLocation
        // Nothing is done unless the service for this file reports support for completion with
        // symbols.
        if (!requestContext.service.supportsCompletionSymbols(requestContext.virtualFile)) {
          return@withTypeEvaluationLocation
        }
        val process = parameters.process
        // The buffering below depends on the process being a CompletionProcessEx, which also
        // stores the user-data mark.
        if (process !is CompletionProcessEx) {
          logger<TypeScriptServiceCompletionWithSymbolsContributor>().error("Unexpected completion process: $process")
          return@withTypeEvaluationLocation
        }
        // The mark is set before the other contributors are launched, and it is removed again only
        // on the fallback path.
        process.putUserData(TS_SERVICE_COMPLETION_WITH_SYMBOLS_USED_KEY, true)
        val remainingResults = arrayListOf<CompletionResult>()
        // The flag is shared between the coroutine that collects other contributors' results and
        // this thread, which sets it once the service items have been passed.
        val serviceResultsPassed = AtomicBoolean(false)
        // Results of the other contributors are buffered until the service results have been passed
        val remainingContributorsJob = project.service<TypeScriptServiceCompletionWithSymbolsService>().cs.launch {
          // The remaining contributors run inside a cancellable read action in the service's
          // coroutine scope, concurrently with the service request below.
          ReadAction.computeCancellable<Unit, RuntimeException> {
            result.runRemainingContributors(parameters) {
              // After the flag is set, the buffered items are flushed before the new item, so the
              // arrival order is kept.
              if (serviceResultsPassed.get()) {
                remainingResults.forEach {
                  result.passResult(it)
                }
                remainingResults.clear()
                result.passResult(it)
              }
              else {
                remainingResults.add(it)
              }
            }
          }
        }
        try {
          val serviceCompletionResult = doComplete(parameters, parent, originalElement, requestContext, result)
          if (serviceCompletionResult) {
            serviceResultsPassed.set(true)
            // This waits for the other contributors to finish while still honouring cancellation.
            // Anything still buffered is then passed after the service items.
            ProgressIndicatorUtils.awaitWithCheckCanceled(remainingContributorsJob.asCompletableFuture())
            remainingResults.forEach { result.passResult(it) }
          }
          else {
            // On fallback, the concurrent run is discarded and the other contributors are run
            // again on this thread. The true argument is passed through to
            // runRemainingContributors.
            remainingContributorsJob.cancel()
            process.removeUserData(TS_SERVICE_COMPLETION_WITH_SYMBOLS_USED_KEY)
            result.runRemainingContributors(parameters, true)
          }
        }
        finally {
          // This cancels the coroutine whenever this block ends before the job finishes, for
          // example on an exception or on cancellation while waiting.
          if (!remainingContributorsJob.isCompleted) {
            remainingContributorsJob.cancel()
          }
        }
      }
    }
  }

  private fun doComplete(
    parameters: CompletionParameters,
    parent: PsiElement,
    originalElement: PsiElement,
    requestContext: TypeScriptTypeEngineRequestContext,
    result: CompletionResultSet,
  ) : Boolean {
    // For an injected fragment, the host document is used and the caret offset is mapped to the
    // host. If the fragment starts at host offset 100, injected offset 5 becomes 105.
    val (injectedDocument, injectedOffset) = parameters.editor.document.let {
      if (it is DocumentWindow) Pair(it.delegate, it.injectedToHost(parameters.offset))
      else Pair(it, parameters.offset)
    }

    // Returns false when the evaluation support is not a TypeScriptServiceEvaluationSupportBase or
    // gives no completion list.
    val completions = (requestContext.service.typeEvaluationSupport as? TypeScriptServiceEvaluationSupportBase)?.getCompletionWithSymbols(
      originalElement, injectedOffset, requestContext.virtualFile, requestContext.projectFile) ?: return false

    // An empty result for a qualifier of a rejected type leaves completion to the other contributors
    if (completions.isEmpty() && parent is JSReferenceExpression) {
      val qualifier = parent.qualifier
      val qualifierType = qualifier?.getTSType()
      // Returning false is only possible here and where the service's support cannot be asked. Any
      // other path, including an empty completion list, counts as handled.
      if (qualifier != null && qualifierType != null && TypeScriptCompilerTypeFilter.EP_NAME.extensionList.any { !it.isAcceptableType(qualifierType, qualifier) }) return false
    }

    val tsLsService = requestContext.service
    // The LSP path is taken only for an LSP-based service while the proxy registry flag is off.
    // This choice also decides whether "?." insert texts are filtered below.
    val isLsp = tsLsService is BaseLspTypeScriptService && !Registry.`is`("typescript.ts-go.type-evaluator.proxy")
    // Items whose insert text differs from the label are kept only for qualified references,
    // and not for computed-access, optional-chaining or await forms
    val completionsWithFixedNames =
      completions.filter { it.insertText == null || it.insertText == it.label.removeSuffix("?") || !(
        parent !is JSReferenceExpression || !parent.hasQualifier() ||
          it.insertText!!.startsWith("[") && !it.insertText!!.startsWith("[\"") && !it.insertText!!.startsWith("['") ||
        !isLsp && it.insertText!!.startsWith("?.") && !it.insertText!!.startsWith("?.[\"") && !it.insertText!!.startsWith("?.['") ||
        it.insertText!!.startsWith("(await ")
      )}
    // The contributor's own sorter is extended with a weigher that returns null for every element,
    // so it adds a named step without reordering anything.
    val weigher = JSCompletionContributor.createOwnSorter(parameters).weigh(ResultWithSorterWeigher())

    val resSet = result.withRelevanceSorter(weigher)
    if (isLsp) {
      (tsLsService as BaseLspTypeScriptService).processSymbolCompletionItems(injectedDocument, injectedOffset, resSet, completionsWithFixedNames, parameters)
    }
    else {
      resSet.addAllElements(
        completionsWithFixedNames.map {
          // When no symbol-based lookup element can be made, the item is cast to an lsp4j
          // CompletionItem and built by the LSP support. The cast fails if the item is of another
          // type.
          it.createLookupElementWithSymbol(parameters)
          ?: TS_LSP_COMPLETION_SUPPORT.createLookupElement(parameters, it as CompletionItem)
        }
      )
    }
    // Reaching this point counts as handled, even when the filtered list is empty.
    return true
  }
}

/**
 * A neutral weigher: the result of weigh is always null.
 */
private class ResultWithSorterWeigher : LookupElementWeigher("typeScriptServiceCompletionWithSymbols") {
  override fun weigh(element: LookupElement): Comparable<*>? = null
}
