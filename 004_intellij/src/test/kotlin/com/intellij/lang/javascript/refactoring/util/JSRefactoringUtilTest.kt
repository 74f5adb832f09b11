/*
 * Checks how JSRefactoringUtil.updateRefSharpness renames references when the two flags differ. A
 * plain name gains a leading "#" and a "#" name loses it. A reference already in the target form
 * is left alone. Equal flags rename nothing. Each Ref records the names it is renamed to, so the
 * assertions read those names back.
 */
package com.intellij.lang.javascript.refactoring.util

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.PsiElementBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JSRefactoringUtilTest {
  /**
   * Text-only child that gives a Ref its name text.
   */
  private class Leaf(text: String) : PsiElementBase(text)

  /** A reference whose name is its leaf and whose renames are recorded. */
  private class Ref(name: String) : PsiElementBase(), JSReferenceExpression {
    /**
     * Every name passed to handleElementRename, in call order; empty means the reference was never
     * renamed.
     */
    val renamedTo = mutableListOf<String>()
    init { add(Leaf(name)) }
    override fun hasQualifier(): Boolean = false
    override fun getReference(): PsiReference = object : PsiReference {
      override fun getElement(): PsiElement = this@Ref
      // The range spans the whole element text, so a rename replaces the entire name, "#"
      // included.
      override fun getRangeInElement(): TextRange = TextRange(0, textLength)
      override fun resolve(): PsiElement? = null
      override fun handleElementRename(newElementName: String): PsiElement = this@Ref.also { renamedTo += newElementName }
    }
  }

  @Test
  fun `making a member private adds the sharp to plain references, making it public strips it, unchanged sharpness renames nothing`() {
    val plain = Ref("count")
    val sharp = Ref("#count")
    JSRefactoringUtil.updateRefSharpness(listOf(plain, sharp), true, false)
    assertEquals(listOf("#count"), plain.renamedTo)
    assertEquals(emptyList<String>(), sharp.renamedTo)

    val wasSharp = Ref("#total")
    // The plain "total" is already public, so it should need no rename; only the "#" reference is
    // checked.
    JSRefactoringUtil.updateRefSharpness(listOf(wasSharp, Ref("total")), false, true)
    assertEquals(listOf("total"), wasSharp.renamedTo)

    // The flags are equal, so the list still holds only the first rename.
    JSRefactoringUtil.updateRefSharpness(listOf(plain), true, true)
    assertEquals(listOf("#count"), plain.renamedTo)
  }
}
