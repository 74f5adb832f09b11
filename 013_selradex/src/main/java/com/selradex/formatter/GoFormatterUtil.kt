package com.selradex.formatter

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

/**
 * Layout helpers of the Go formatter.
 */
object GoFormatterUtil {
  /** Whether only white space stands between the start of [element]'s line and it. */
  @JvmStatic
  fun isFirstElementOnLine(element: PsiElement): Boolean {
    var leaf = PsiTreeUtil.prevLeaf(element)
    while (leaf != null) {
      if (leaf is PsiWhiteSpace) {
        if (leaf.text.contains('\n')) return true
      }
      else if (leaf.textLength > 0) return false
      leaf = PsiTreeUtil.prevLeaf(leaf)
    }
    return true
  }

  /** Reformats [element]; nothing for null. */
  @JvmStatic
  fun reformat(element: PsiElement?) {
    element ?: return
    CodeStyleManager.getInstance(element.project).reformat(element)
  }

  /** Reformats the ranges of [elements] in [file] in one pass. */
  @JvmStatic
  fun reformat(file: PsiFile, elements: List<PsiElement>) {
    CodeStyleManager.getInstance(file.project).reformatText(file, elements.map { it.textRange })
  }
}
