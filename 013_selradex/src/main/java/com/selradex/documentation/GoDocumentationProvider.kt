package com.selradex.documentation

import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace

/**
 * Finds the comments that document a Go element.
 */
object GoDocumentationProvider {
  /** The comments right above [element], top first: no blank line between them and the element. */
  @JvmStatic
  fun getUpperComments(element: PsiElement): List<PsiComment> {
    val result = ArrayList<PsiComment>()
    var sibling = element.prevSibling
    while (sibling != null) {
      if (sibling is PsiWhiteSpace) {
        if (StringUtil.countChars(sibling.text, '\n') > 1) break
      }
      else if (sibling is PsiComment) {
        // a comment after code on its line belongs to that code
        val before = sibling.prevSibling
        if (before != null && !(before is PsiWhiteSpace && before.text.contains('\n'))) break
        result.add(sibling)
      }
      else break
      sibling = sibling.prevSibling
    }
    return result.asReversed()
  }

  /** The comments after [element] on its last line. */
  @JvmStatic
  fun getAfterComments(element: PsiElement): List<PsiComment> {
    val result = ArrayList<PsiComment>()
    var sibling = element.nextSibling
    while (sibling != null) {
      if (sibling is PsiWhiteSpace) {
        if (sibling.text.contains('\n')) break
      }
      else if (sibling is PsiComment) {
        result.add(sibling)
        if (sibling.text.startsWith("//")) break
      }
      else break
      sibling = sibling.nextSibling
    }
    return result
  }
}
