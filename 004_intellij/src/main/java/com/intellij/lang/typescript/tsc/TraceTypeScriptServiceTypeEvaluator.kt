/*
 * Opens a modeless dialog that shows live counters from the TypeScript service statistics
 * collector and the JS evaluation statistics collector. A coroutine bound to the dialog's
 * disposable refreshes the counters every 500 ms. Statistics collection is switched on before the
 * dialog is shown and switched off when it is disposed. In development or from-sources runs, a
 * button takes the JS element exactly covered by the editor selection, invalidates PSI caches,
 * evaluates its type with the built-in engine, requests the same type from the TypeScript service,
 * and logs all three results.
 */
package com.intellij.lang.typescript.tsc

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.javascript.JSBuiltInTypeEngineEvaluation
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.resolve.JSEvaluationCache
import com.intellij.lang.javascript.psi.resolve.JSEvaluationStatisticsCollector
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiModificationTrackerImpl
import com.intellij.psi.impl.PsiTreeChangeEventImpl
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.components.dialog
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.application
import com.intellij.util.cancelOnDispose
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TraceTypeScriptServiceTypeEvaluator : AnAction() {

  override fun actionPerformed(e: AnActionEvent) {
    // Each counter is a string property so a label can bind to it directly; it stays empty until
    // the first refresh tick.
    val responsesReceivedCounter = AtomicProperty("")
    val responsesGotFromCacheCounter = AtomicProperty("")
    val typeSerializationSucceededCounter = AtomicProperty("")
    val typeSerializationFailedCounter = AtomicProperty("")
    val builtInEvaluatorUsedCounter = AtomicProperty("")
    val panel = panel {
      twoColumnsRow({ label("Responses received") },
                    { label(responsesReceivedCounter.get()).bindText(responsesReceivedCounter) })
      twoColumnsRow({ label("Responses got from cache") },
                    { label(responsesGotFromCacheCounter.get()).bindText(responsesGotFromCacheCounter) })
      twoColumnsRow({ label("Type conversion succeeded") },
                    { label(typeSerializationSucceededCounter.get()).bindText(typeSerializationSucceededCounter) })
      twoColumnsRow({ label("Type conversion failed") },
                    { label(typeSerializationFailedCounter.get()).bindText(typeSerializationFailedCounter) })
      twoColumnsRow({ label("Built-in evaluator usages") },
                    { label(builtInEvaluatorUsedCounter.get()).bindText(builtInEvaluatorUsedCounter) })

      // The evaluation button exists only in development builds or when running from sources.
      if (AppMode.isRunningFromDevBuild() || PluginManagerCore.isRunningFromSources()) {
        separator()
        row {
          button("Evaluate Selected Element") {
            val project = e.project ?: return@button
            // writeIntentReadAction supplies the read access that getElementAtSelection demands
            // through @RequiresReadLock.
            e.coroutineScope.launch {
              writeIntentReadAction {
                requestAndEvaluateType(project)
              }
            }
          }
        }
      }
    }

    // The dialog is modeless and has no buttons, so the IDE stays usable while the counters
    // update. Closing it disposes dialog.disposable, which stops the refresh loop and turns
    // statistics off.
    val dialog = dialog(
      title = "TypeScript Service Type Evaluator Tracer",
      panel = panel,
      resizable = false,
      project = e.project,
      modality = DialogWrapper.IdeModalityType.MODELESS,
      createActions = { emptyList() },
    )

    val tsServiceStatisticsCollector = application.service<TypeScriptCompilerServiceStatisticsCollector>()
    val jsEvaluationStatisticsCollector = application.service<JSEvaluationStatisticsCollector>()
    // mirrors the collectors' counters in the dialog while it is open
    tsServiceStatisticsCollector.cs.launch(Dispatchers.Default) {
      // The loop never ends by itself; only the cancelOnDispose below stops it.
      while (true) {
        responsesReceivedCounter.set(tsServiceStatisticsCollector.responsesReceived.toString())
        responsesGotFromCacheCounter.set(tsServiceStatisticsCollector.responsesGotFromCache.toString())
        typeSerializationSucceededCounter.set(jsEvaluationStatisticsCollector.typeConversionSucceeded.toString())
        typeSerializationFailedCounter.set(jsEvaluationStatisticsCollector.typeConversionFailed.toString())
        builtInEvaluatorUsedCounter.set(jsEvaluationStatisticsCollector.builtInEvaluatorUsages.toString())
        delay(500)
      }
    }.cancelOnDispose(dialog.disposable)
    // the type commands count their responses only while statistics are on: while the dialog shows them
    JSEvaluationStatisticsCollector.State.setEnabled(true)
    // Pairs with the enabling above so that counting happens only while the dialog exists.
    Disposer.register(dialog.disposable) { JSEvaluationStatisticsCollector.State.setEnabled(false) }

    dialog.show()
  }


  fun requestAndEvaluateType(project: Project) {
    // Returns without logging when no JS element matches the selection exactly.
    val element = getElementAtSelection(project) ?: return
    // clear caches
    val treeEvent = PsiTreeChangeEventImpl(PsiManager.getInstance(project))
    val modificationTracker = PsiModificationTracker.getInstance(project) as PsiModificationTrackerImpl
    // Reporting a tree change advances the project's modification count, so cached results that
    // depend on it are recomputed rather than reused.
    modificationTracker.treeChanged(treeEvent)
    val disposable = Disposer.newDisposable()
    // The longer service timeout is tied to this disposable and lasts only until the finally block
    // disposes it.
    JSLanguageServiceUtil.setTimeout(TimeUnit.MINUTES.toMillis(10), disposable)
    try {
      // The built-in engine is forced for this result. The service's type-evaluation caches are
      // dropped afterwards so that the server request below cannot be answered from them.
      val typeFromEvaluator = JSBuiltInTypeEngineEvaluation.forceTypeEngine {
        JSEvaluationCache.getTypeFromEvaluator(element).also {
          TypeScriptServiceHolder.getForElement(element)?.service?.typeEvaluationSupport?.dropCaches()
        }
      }
      // The built-in result is already computed by this point, but with the setting off only a
      // warning is logged.
      if (!TypeScriptCompilerSettings.getSettings(project).useTypesFromServer) {
        Logger.getInstance(TraceTypeScriptServiceTypeEvaluator::class.java).warn("useTypesFromServer is disabled, type can't be evaluated")
        return
      }
      // Blocks under a modal progress with an empty title. Request preparation runs in the
      // element's context and conversion runs in the request's context.
      val (tsType, typeFromService) = runWithModalProgressBlocking(project, "") {
        val requestData = context(element) { element.prepareToRequestType() }
        val tsType = requestData.context.runAsync {
          requestAndEvaluateType()
        }.await()
        // When the service returns no type, typeFromService is null as well.
        val typeFromService = tsType?.let { context(requestData.context) { it.convertToJSType() } }
        tsType to typeFromService
      }
      Logger.getInstance(TraceTypeScriptServiceTypeEvaluator::class.java)
        .info("tsType: $tsType, typeFromService: $typeFromService, typeFromEvaluator: $typeFromEvaluator")
    }
    finally {
      // Runs on every exit, including the early return when server types are disabled.
      Disposer.dispose(disposable)
    }
  }

  @RequiresReadLock
  private fun getElementAtSelection(project: Project): JSElement? {
    val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return null;
    val model = editor.selectionModel
    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return null;
    val ilm = InjectedLanguageManager.getInstance(project);
    // An injected element is preferred over the host file's element, so a selection inside an
    // injected fragment resolves into the injected PSI.
    val start = ilm.findInjectedElementAt(psiFile, model.selectionStart) ?: psiFile.findElementAt(model.selectionStart) ?: return null
    // selectionEnd is exclusive, so the last selected character is at selectionEnd - 1. For a
    // selection from 10 to 15, offsets 10 and 14 are looked up.
    val end = ilm.findInjectedElementAt(psiFile, model.selectionEnd - 1) ?: psiFile.findElementAt(model.selectionEnd - 1) ?: return null
    val commonParent = PsiTreeUtil.findCommonParent(start, end) ?: return null
    // Passing false lets the common parent itself qualify when it is a JSElement.
    val element = PsiTreeUtil.getParentOfType(commonParent, JSElement::class.java, false) ?: return null
    val hostRange = ilm.injectedToHost(element, element.textRange)
    // injectedToHost maps injected ranges back to editor offsets. Only an exact match is accepted:
    // if "foo.ba" is selected at 10..16 inside "foo.bar", the common element spans 10..17 and null
    // is returned.
    return if (hostRange.startOffset == model.selectionStart && hostRange.endOffset == model.selectionEnd) element
    else null
  }
}
