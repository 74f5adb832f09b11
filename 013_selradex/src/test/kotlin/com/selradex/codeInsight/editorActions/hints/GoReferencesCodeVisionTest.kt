/*
 * Tests the usages code vision hint on a hand-built tree. Use nodes resolve straight to a chosen
 * element, so the count depends only on how many references point at a function. Two references to
 * helper give "2 usages". init is not accepted at all, even though it has a reference.
 */
package com.selradex.codeInsight.editorActions.hints

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.util.PsiTreeUtil
import com.selradex.GoTree
import com.selradex.psi.GoFunctionDeclaration
import com.selradex.psi.GoReferenceExpression
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoReferencesCodeVisionTest {
  /** A reference to [target] (the stand-in tree has no resolver). */
  class Use(private val target: PsiElement) : GoPsiElements.Composite(), GoReferenceExpression {
    override fun getReferences(): Array<PsiReference> =
      arrayOf(object : PsiReferenceBase<Use>(this, TextRange(0, 0)) { override fun resolve() = target })
  }

  @Test
  fun `usages lens counts the references to a top-level function and skips init`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    tree.function("helper", "x", "int")
    tree.function("init", "x", "int")
    // The destructuring relies on declaration order: helper first, then init.
    val (helper, init) = PsiTreeUtil.findChildrenOfType(tree.file, GoFunctionDeclaration::class.java).toList()
    // The references are appended as top-level nodes after both functions.
    tree.top(Use(helper), Use(helper), Use(init))
    val provider = GoReferencesCodeVisionProvider()
    assertEquals("2 usages", provider.getHint(helper, tree.file))
    assertFalse(provider.acceptsElement(init))
  }
}
