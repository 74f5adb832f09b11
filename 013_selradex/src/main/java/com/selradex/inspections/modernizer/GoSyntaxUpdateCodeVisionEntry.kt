/*
 * Code vision entry shown above the marked syntax-update range. A click first drops the marker,
 * then runs GoSyntaxUpdateAction with a data context built from the project, the editor and the
 * file.
 */
package com.selradex.inspections.modernizer

import com.selradex.GoIcons
import com.selradex.codeInsight.syntaxUpdates.GoSyntaxUpdateAction
import com.selradex.i18n.GoBundle
import com.intellij.codeInsight.codeVision.codeVisionEntryMouseEventKey
import com.intellij.codeInsight.codeVision.ui.model.CodeVisionPredefinedActionEntry
import com.intellij.codeInsight.codeVision.ui.model.TextCodeVisionEntry
import com.intellij.codeInsight.hints.settings.language.isInlaySettingsEditor
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import java.awt.event.MouseEvent

class GoSyntaxUpdateCodeVisionEntry(file: PsiFile) : TextCodeVisionEntry(
  GoBundle.message("code.vision.syntax.update.text"),
  GoSyntaxUpdateCodeVisionProvider.ID,
  GoIcons.SYNTAX_UPDATE
), CodeVisionPredefinedActionEntry {
  private val project: Project = file.project
  /**
   * A smart pointer so the click resolves the file as it is at that moment; its element may be
   * null once the file is gone.
   */
  private val psiFilePointer: SmartPsiElementPointer<PsiFile> = file.createSmartPointer()
  override fun onClick(editor: Editor) {
    // Clearing comes first, so the lens disappears even in the inlay settings editor, where no
    // action is then performed.
    GoSyntaxUpdateQuickFix.clearAllMarkers(project, editor, editor.document)

    if (isInlaySettingsEditor(editor)) {
      return
    }
    val action = GoSyntaxUpdateAction(true)
    // The mouse event stored on the entry, if there is one, is passed into the created event.
    val mouseEvent = getUserData(codeVisionEntryMouseEventKey) as MouseEvent?
    val context = SimpleDataContext.builder()
      .add(CommonDataKeys.PROJECT, project)
      .add(CommonDataKeys.EDITOR, editor)
      .add(CommonDataKeys.PSI_FILE, psiFilePointer.element)
      .build()
    // Uses place "EditorInlay" with no UI kind; the action is performed directly instead of
    // through a menu.
    val event = AnActionEvent.createEvent(context, null, "EditorInlay", ActionUiKind.NONE, mouseEvent)
    ActionUtil.performAction(action, event)
  }
}
