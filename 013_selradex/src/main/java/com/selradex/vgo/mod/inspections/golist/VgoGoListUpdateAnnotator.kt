package com.selradex.vgo.mod.inspections.golist

import com.selradex.i18n.GoBundle
import com.selradex.util.GoExecutor
import com.selradex.util.GoHistoryProcessListener
import com.selradex.vgo.GoListOutputParser
import com.selradex.vgo.mod.psi.VgoFile
import com.selradex.vgo.mod.psi.VgoModuleSpec
import com.selradex.vgo.mod.psi.VgoRequireDirective
import com.google.gson.JsonParseException
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import java.util.function.Function

/**
 * Marks the requirements of a go.mod that have newer versions (`go list -m -u`). It runs in the editor, or in batch
 * mode for the inspection named in [BatchMode].
 */
class VgoGoListUpdateAnnotator(val mode: Mode = Mode.Editor) : ExternalAnnotator<GoExecutor, Map<String, String>>() {
  sealed class Mode {
    object Editor : Mode()
  }

  /** Runs as part of the batch inspection [shortName]. */
  class BatchMode(val shortName: String) : Mode()

  /** Only go.mod files are annotated. */
  fun isFileSupported(file: PsiFile): Boolean = file is VgoFile && file.name == "go.mod"

  override fun getPairedBatchInspectionShortName(): String? = (mode as? BatchMode)?.shortName

  /** `go list -m -u -json all` in the folder of the go.mod, with the `go` of its module; null for other files. */
  override fun collectInformation(file: PsiFile): GoExecutor? {
    if (!isFileSupported(file)) return null
    val moduleRoot = file.virtualFile?.parent ?: return null
    return GoExecutor.`in`(file.project, ModuleUtilCore.findModuleForFile(file))
      .withPresentableName("go list -m -u -json all (${moduleRoot.name})")
      .withParameters("list", "-m", "-u", "-json", "all")
      .withWorkDirectory(moduleRoot.path)
      .showNotifications(false, false)
  }

  /** Runs the command; the newer version of each module that has one, by module path, or null when go failed. */
  override fun doAnnotate(collectedInfo: GoExecutor): Map<String, String>? {
    val output = GoHistoryProcessListener()
    var result: GoExecutor.ExecutionResult? = null
    val task = collectedInfo.createTask(true, false, null, output, null) { result = it } ?: return null
    task.runWith(EmptyProgressIndicator())
    if (result?.status != GoExecutor.ExecutionResult.Status.SUCCEEDED) return null
    return try {
      GoListOutputParser(Function.identity()).readUpdates(output.stdout.joinToString(""))
    }
    catch (e: JsonParseException) {
      null
    }
  }

  /** Marks each module of a require directive that has a newer version. */
  override fun apply(file: PsiFile, annotationResult: Map<String, String>, holder: AnnotationHolder) {
    for (spec in PsiTreeUtil.findChildrenOfType(file, VgoModuleSpec::class.java)) {
      if (PsiTreeUtil.getParentOfType(spec, VgoRequireDirective::class.java) == null) continue
      val path = spec.text.trim().split(Regex("\\s+")).first().removeSurrounding("\"")
      val version = annotationResult[path] ?: continue
      holder.newAnnotation(HighlightSeverity.WEAK_WARNING, GoBundle.message("go.mod.require.update.available", path, version))
        .range(spec).create()
    }
  }
}
