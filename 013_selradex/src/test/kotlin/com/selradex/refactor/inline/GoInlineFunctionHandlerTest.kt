/*
 * Tests the inline-function refactoring on PSI trees built by hand. Each test builds a Go function
 * declaration and, where needed, a call to it inside a GoTree. It then runs the handler against a
 * small editor stub and checks either the resulting file text or the error hint the handler
 * throws. The greet helper builds the shared function with or without its body, and Ref supplies
 * call sites whose reference is a GoReference. The cases are a one-return function inlined and
 * deleted, a two-statement body called inside an initializer, a function with no body, and a
 * recursive function reached through the registered extension point.
 */
package com.selradex.refactor.inline

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Editor
import com.intellij.lang.refactoring.InlineActionHandler
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiReference
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.selradex.GoLanguage
import com.selradex.GoTree
import com.selradex.psi.GoReferenceExpression
import com.selradex.psi.impl.GoExpressionParser
import com.selradex.psi.impl.GoPsiElements
import com.selradex.psi.impl.GoReference
import com.selradex.refactor.inline.function.GoInlineFunctionHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JPanel

class GoInlineFunctionHandlerTest {
  /**
   * Reference expression whose only child is an identifier with the given name, and whose single
   * reference is a GoReference on itself. The iota test also reuses it for the names in a case
   * clause.
   */
  class Ref(name: String) : GoPsiElements.Composite(), GoReferenceExpression {
    init { add(GoPsiElements.identifier(name)) }
    override fun getReferences(): Array<PsiReference> = arrayOf(GoReference(this))
  }

  /**
   * Minimal editor that reports an empty document, the tree's project and a plain panel. Its caret
   * model ignores moves and always reports offset 0.
   */
  private fun editor(tree: GoTree) = object : UserDataHolderBase(), Editor {
    override fun getDocument() = DocumentImpl("")
    override fun getProject() = tree.project
    override fun getComponent() = JPanel()
    override fun getCaretModel() = object : CaretModel {
      override fun moveToOffset(offset: Int) {}
      override fun getOffset() = 0
    }
  }

  /**
   * Builds `func greet(name string) string`, appends it to the file with tree.top and returns it.
   * The result is returned so a caller that passes body = false can add a different block itself.
   */
  private fun greet(tree: GoTree, body: Boolean): GoPsiElements.FunctionDeclaration {
    // func greet(name string) string { return "hi " + name }
    val parameters = GoPsiElements.Parameters().add(tree.kw("("), GoPsiElements.ParameterDeclaration().add(
      GoPsiElements.ParamDefinition().add(tree.id("name")), tree.ws(" "), tree.named("string")), tree.kw(")"))
    val declaration = GoPsiElements.FunctionDeclaration().apply { add(tree.kw("func "), tree.id("greet"), GoPsiElements.Signature().add(
      parameters, tree.ws(" "), GoPsiElements.Result().add(tree.named("string")))) }
    // With body = true the block is `{ return "hi " + name }`, so the function is a single return
    // of one expression that uses its parameter.
    if (body) declaration.add(tree.ws(" "), GoPsiElements.Block().add(tree.kw("{ "),
      GoPsiElements.ReturnStatement().add(tree.kw("return "), GoExpressionParser.AddExpr().add(GoExpressionParser.parse("\"hi \""), tree.kw(" + "),
        GoPsiElements.ReferenceExpression().add(tree.id("name")))), tree.kw(" }")))
    tree.top(declaration)
    return declaration
  }

  @Test
  fun `inlining a function puts its returned expression with the arguments in place of each call and removes it`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    val greet = greet(tree, body = true)
    tree.top(tree.kw("var x = "), GoPsiElements.CallExpr().add(Ref("greet"), GoPsiElements.ArgumentList().add(
      tree.kw("("), GoExpressionParser.parse("\"bob\""), tree.kw(")"))))
    // isDeleteDeclaration asks for greet to be removed once its call is inlined. The assertion
    // checks both that the handler serves Go and that it accepts this declaration.
    val handler = GoInlineFunctionHandler().apply { isDeleteDeclaration = true }
    assertTrue(handler.isEnabledForLanguage(GoLanguage.INSTANCE) && handler.canInlineElement(greet))

    handler.inlineElement(tree.project, editor(tree), greet)
    // greet's text is gone and only line breaks remain between the package clause and the var. In
    // the call, the returned `"hi " + name` appears with the argument in place of name, giving
    // `"hi " + "bob"`.
    assertEquals("package s\n\n\n\nvar x = \"hi \" + \"bob\"\n", tree.file.text)
  }

  @Test
  fun `a function of several statements called outside a statement keeps its call and its declaration`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    // func greet(name string) string { var s = name; return s }
    val greet = greet(tree, body = false).add(tree.ws(" "), GoPsiElements.Block().add(tree.kw("{ "), GoPsiElements.VarDeclaration().add(
      tree.kw("var s = name")), tree.kw("; "), GoPsiElements.ReturnStatement().add(tree.kw("return "), GoPsiElements.ReferenceExpression().add(tree.id("s"))), tree.kw(" }")))
    tree.top(tree.kw("var x = "), GoPsiElements.CallExpr().add(Ref("greet"), GoPsiElements.ArgumentList().add(
      tree.kw("("), GoExpressionParser.parse("\"bob\""), tree.kw(")"))))
    // The whole text is captured so the assertion proves nothing changed: the call stays, and
    // greet is kept even though deletion was asked for.
    val before = tree.file.text
    GoInlineFunctionHandler().apply { isDeleteDeclaration = true }.inlineElement(tree.project, editor(tree), greet)
    assertEquals(before, tree.file.text)
  }

  @Test
  fun `a function without a body is refused`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    val greet = greet(tree, body = false)
    // The handler is called without canInlineElement first, and the refusal comes as a
    // RefactoringErrorHintException. Only the end of its message is checked.
    val error = assertThrows<CommonRefactoringUtil.RefactoringErrorHintException> { GoInlineFunctionHandler().inlineElement(tree.project, editor(tree), greet) }
    assertTrue(error.message!!.endsWith("Cannot inline a function without a body"), error.message)
  }

  @Test
  fun `a recursive function is refused by the registered handler`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    // func loop() int { return loop() }
    val loop = GoPsiElements.FunctionDeclaration().add(tree.kw("func "), tree.id("loop"), GoPsiElements.Signature().add(tree.kw("() "),
      GoPsiElements.Result().add(tree.named("int"))), GoPsiElements.Block().add(tree.kw(" { "), GoPsiElements.ReturnStatement().add(
      tree.kw("return "), GoPsiElements.CallExpr().add(Ref("loop"), GoPsiElements.ArgumentList().add(tree.kw("()")))), tree.kw(" }")))
    tree.top(loop)
    // single() requires exactly one handler on the inlineActionHandler point that is enabled for
    // Go and accepts loop, so this also checks that the handler is registered.
    val handler = ExtensionPointName<InlineActionHandler>("com.intellij.inlineActionHandler").extensionList
      .single { it.isEnabledForLanguage(GoLanguage.INSTANCE) && it.canInlineElement(loop) }
    val error = assertThrows<CommonRefactoringUtil.RefactoringErrorHintException> { handler.inlineElement(tree.project, editor(tree), loop) }
    assertTrue(error.message!!.endsWith("Cannot inline a recursive function"), error.message)
  }
}
