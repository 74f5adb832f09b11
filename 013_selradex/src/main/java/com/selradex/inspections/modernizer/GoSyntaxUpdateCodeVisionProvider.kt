/*
 * Daemon-bound code vision provider that shows at most one lens, anchored at the top, for the
 * range held in the file's syntax-update marker state. Quick fixes store that state.
 * computeForEditor reads it, discards it when the marker is invalid or empty, and otherwise logs a
 * usage event and returns the range with a clickable entry. preparePreview fakes the state for the
 * settings preview by using the first statement of the first function.
 */
package com.selradex.inspections.modernizer

import com.selradex.i18n.GoBundle
import com.selradex.psi.GoFile
import com.selradex.statistics.GoSyntaxUpdateUsageCollector
import com.selradex.util.GoUtil
import com.intellij.codeInsight.codeVision.CodeVisionAnchorKind
import com.intellij.codeInsight.codeVision.CodeVisionEntry
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.hints.codeVision.DaemonBoundCodeVisionProvider
import com.intellij.codeInsight.hints.settings.language.isInlaySettingsEditor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

class GoSyntaxUpdateCodeVisionProvider : DaemonBoundCodeVisionProvider {
  override val name: String
    get() = GoBundle.message("go.inlays.syntax.update.name")

  override val relativeOrderings: List<CodeVisionRelativeOrdering>
    get() = emptyList()

  override val defaultAnchor: CodeVisionAnchorKind
    get() = CodeVisionAnchorKind.Top

  override val groupId: String
    get() = ID

  override val id: String
    get() = ID

  override fun preparePreview(editor: Editor, file: PsiFile) {
    if (file !is GoFile) {
      return
    }
    val target = file.functions.firstOrNull()?.block?.statementList?.firstOrNull() ?: return
    val document = editor.document
    val rangeMarker = document.createRangeMarker(target.textRange)
    // The current modification stamp is stored with the marker, as quick fixes do when they set
    // the state.
    file.putUserData(GO_SYNTAX_UPDATE_STATE_KEY, GoSyntaxUpdateMarkerState(rangeMarker, document.modificationStamp))
  }

  override fun computeForEditor(editor: Editor, file: PsiFile): List<Pair<TextRange, CodeVisionEntry>> {
    if (file !is GoFile) {
      return emptyList()
    }
    // Outside the inlay settings editor, files not in the project get no lens.
    if (!isInlaySettingsEditor(editor) && !GoUtil.isInProject(file)) {
      return emptyList()
    }

    val state = file.getUserData(GO_SYNTAX_UPDATE_STATE_KEY) ?: return emptyList()
    // A zero-length marker counts as gone and its state is cleared. For example, if start and end
    // are both 10 after the marked text was deleted, the lens is removed.
    if (!state.rangeMarker.isValid || state.rangeMarker.startOffset == state.rangeMarker.endOffset) {
      GoSyntaxUpdateQuickFix.clearMarkerFromFile(file)
      return emptyList()
    }

    GoSyntaxUpdateUsageCollector.logCodeVisionShown(GoSyntaxUpdateUsageCollector.Location.GO_FILE)

    return listOf(state.rangeMarker.textRange to GoSyntaxUpdateCodeVisionEntry(file))
  }

  companion object {
    const val ID: String = "go.syntax.update"
  }
}
