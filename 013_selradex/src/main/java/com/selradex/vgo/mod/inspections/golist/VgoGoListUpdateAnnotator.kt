package com.selradex.vgo.mod.inspections.golist

import com.selradex.vgo.mod.psi.VgoFile
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.psi.PsiFile

/**
 * Marks the requirements of a go.mod that have newer versions (`go list -m -u`). It runs in the editor, or in batch
 * mode for the inspection named in [BatchMode].
 */
class VgoGoListUpdateAnnotator(val mode: Mode = Mode.Editor) : ExternalAnnotator<PsiFile, Any>() {
  sealed class Mode {
    object Editor : Mode()
  }

  /** Runs as part of the batch inspection [shortName]. */
  class BatchMode(val shortName: String) : Mode()

  /** Only go.mod files are annotated. */
  fun isFileSupported(file: PsiFile): Boolean = file is VgoFile && file.name == "go.mod"

  override fun getPairedBatchInspectionShortName(): String? = (mode as? BatchMode)?.shortName
}
