// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

inline fun <reified T : PsiElement> PsiElement.childrenOfType(): List<T> = PsiTreeUtil.getChildrenOfTypeAsList(this, T::class.java)

/** The outermost ancestor of the type below the file, or null. */
inline fun <reified T : PsiElement> PsiElement.findTopmostParentOfType(): T? {
  var result: T? = null
  var e: PsiElement? = parent
  while (e != null && e !is PsiFile) {
    if (e is T) result = e
    e = e.parent
  }
  return result
}

val PsiElement.startOffset: Int get() = textRange.startOffset

val PsiElement.endOffset: Int get() = textRange.endOffset

/** The nearest ancestor of the type (the element itself too when [withSelf]), or null. */
inline fun <reified T : PsiElement> PsiElement.parentOfType(withSelf: Boolean = false): T? =
  PsiTreeUtil.getParentOfType(this, T::class.java, !withSelf)

/** The siblings after (or before, when not [forward]) the element, nearest first; the element itself first when [withSelf]. */
fun PsiElement.siblings(forward: Boolean = true, withSelf: Boolean = true): Sequence<PsiElement> =
  generateSequence(if (withSelf) this else if (forward) nextSibling else prevSibling) { if (forward) it.nextSibling else it.prevSibling }
