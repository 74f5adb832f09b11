// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** The ancestors of this element (itself first when [withSelf]) up to the file; with [stopAtFile] the file is left out. */
fun PsiElement.parents(withSelf: Boolean, stopAtFile: Boolean = false): Sequence<PsiElement> =
  generateSequence(if (withSelf) this else parent) { if (it is PsiFile) null else it.parent }
    .takeWhile { !(stopAtFile && it is PsiFile) }

/** The parent; the stand-in host builds every element from text, so it is the PSI parent. */
val PsiElement.stubOrPsiParent: PsiElement?
  get() = parent

/** The leaves under this element, last first unless [forward]. */
fun PsiElement.childLeafs(forward: Boolean = true): Sequence<PsiElement> {
  val leaves = ArrayList<PsiElement>()
  fun collect(e: PsiElement) {
    if (e.firstChild == null) leaves.add(e) else e.children.forEach(::collect)
  }
  collect(this)
  return (if (forward) leaves else leaves.asReversed()).asSequence()
}
