package com.selradex.refactor.inline.function

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.selradex.i18n.GoBundle
import com.selradex.psi.GoFunctionOrMethodDeclaration
import com.selradex.psi.impl.GoReference
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * Asks how to inline a function: only the call under the caret (when there is one) or all of them, and whether to
 * remove the declaration afterwards; OK runs the [GoInlineFunctionProcessor].
 */
class GoInlineFunctionDialog(project: Project,
                             private val declaration: GoFunctionOrMethodDeclaration,
                             private val reference: GoReference?) : DialogWrapper(project) {
  private val inlineThisOnly = JCheckBox("Inline this call only and keep the function", false).apply { isEnabled = reference != null }
  private val deleteDeclaration = JCheckBox("Remove the function when every call is inlined", true)

  init {
    title = GoBundle.message("go.refactoring.inline.command.name")
    init()
  }

  override fun createCenterPanel(): JComponent =
    JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      add(inlineThisOnly)
      add(deleteDeclaration)
    }

  override fun doOKAction() {
    val thisOnly = inlineThisOnly.isSelected
    val delete = deleteDeclaration.isSelected
    WriteCommandAction.runWriteCommandAction(myProject) {
      GoInlineFunctionProcessor(myProject, declaration, reference, thisOnly, delete).run()
    }
    super.doOKAction()
  }
}
