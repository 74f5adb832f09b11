/*
 * Carries out the inline refactoring for Go functions and methods. inlineElement takes the
 * declaration either from the element itself or by resolving the reference under the caret. It
 * then runs a chain of checks against that declaration and the enclosing call. The first check
 * that fails is shown as an error hint, and the action stops there. When every check passes, the
 * work goes to GoInlineFunctionProcessor directly in unit test mode, and to GoInlineFunctionDialog
 * otherwise.
 */
package com.selradex.refactor.inline.function

import com.selradex.i18n.GoBundle
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoFunctionLit
import com.selradex.psi.GoFunctionOrMethodDeclaration
import com.selradex.psi.GoPsiTreeUtil
import com.selradex.psi.GoReferencesSearch
import com.selradex.psi.GoResolvable
import com.selradex.psi.GoReturnStatement
import com.selradex.psi.impl.GoReference
import com.selradex.refactor.inline.GoInlineActionHandler
import com.intellij.codeInsight.TargetElementUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.LocalSearchScope
import com.intellij.refactoring.RefactoringBundle
import com.intellij.refactoring.util.CommonRefactoringUtil
import org.jetbrains.annotations.Nls

class GoInlineFunctionHandler : GoInlineActionHandler() {
  private val REFACTORING_ID = "refactoring.inlineMethod"

  /**
   * These options are read only in unit test mode, where no dialog asks for them: whether to
   * inline just the caret's call and whether to delete the declaration afterwards.
   */
  var isInlineThisOnly: Boolean = false
  var isDeleteDeclaration: Boolean = false

  override fun getActionName(element: PsiElement): String = GoBundle.message("go.refactoring.inline.command.name")

  override fun canInlineElement(element: PsiElement): Boolean = element is GoFunctionOrMethodDeclaration || element is GoCallExpr

  override fun inlineElement(project: Project, editor: Editor, element: PsiElement) {
    val reference = TargetElementUtil.findReference(editor)
    // If the element is not a declaration, the caret reference is resolved instead, and anything
    // else ends the action with no message.
    val declaration = element as? GoFunctionOrMethodDeclaration
      ?: reference?.resolve() as? GoFunctionOrMethodDeclaration
      ?: return
    val goReference = reference as? GoReference

    // The parent of the referenced name is treated as the call. callExpr stays null when there is
    // no Go reference or when that parent is not a call.
    val expression = (goReference?.element as GoResolvable?)?.parent
    val callExpr = expression as? GoCallExpr

    // The checks run in this order, so only the first applicable reason is reported.
    val error: @Nls(capitalization = Nls.Capitalization.Sentence) String? = when {
      hasNoBody(declaration) -> GoBundle.message("go.refactoring.inline.cannot.inline.no.body")
      isRecursive(declaration) -> GoBundle.message("go.refactoring.inline.cannot.inline.recursive.functions")
      hasManyReturns(declaration) -> GoBundle.message("go.refactoring.inline.cannot.inline.many.returns")
      isUnableToInsertCodeBlock(callExpr, declaration) -> GoBundle.message("go.refactoring.inline.cannot.inline.in.loop.condition")
      isCallFromDefer(callExpr) -> GoBundle.message("go.refactoring.inline.cannot.inline.call.from.defer")
      isCallFromGo(callExpr) -> GoBundle.message("go.refactoring.inline.cannot.inline.call.from.go")
      else -> null
    }

    if (error != null) {
      showErrorHint(error, project, editor)
      return
    }

    if (ApplicationManager.getApplication().isUnitTestMode) {
      GoInlineFunctionProcessor(project, declaration, goReference, isInlineThisOnly, isDeleteDeclaration).run()
    } else {
      GoInlineFunctionDialog(project, declaration, goReference).show()
    }
  }

  private fun hasNoBody(declaration: GoFunctionOrMethodDeclaration): Boolean = declaration.block == null

  /**
   * Return statements inside nested function literals are ignored. One return is allowed when the
   * signature has a result, and none when it has no result. For example, a function with a result
   * that returns in both branches of an if gives 2 > 1 and is refused, and a function with no
   * result and one bare return gives 1 > 0 and is refused.
   */
  private fun hasManyReturns(declaration: GoFunctionOrMethodDeclaration): Boolean {
    val result = declaration.signature?.result
    return GoPsiTreeUtil.goTraverser()
      .withRoot(declaration)
      .forceIgnore { it is GoFunctionLit }
      .filter(GoReturnStatement::class.java)
      .count() > (if (result != null) 1 else 0)
  }

  private fun isRecursive(declaration: GoFunctionOrMethodDeclaration): Boolean {
    // Any reference to the declaration found within the declaration's own text counts as
    // recursion.
    return GoReferencesSearch.search(declaration, LocalSearchScope(declaration)).findFirst() != null
  }

  private fun showErrorHint(@Nls(capitalization = Nls.Capitalization.Sentence) error: String, project: Project, editor: Editor?) {
    CommonRefactoringUtil.showErrorHint(
      project,
      editor,
      RefactoringBundle.getCannotRefactorMessage(error),
      GoBundle.message("go.refactoring.inline.command.name"),
      REFACTORING_ID
    )
  }
}
