// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("PsiChildrenKt")

package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

/** The element's children, first to last. */
fun PsiElement.getChildrenSequence(): Sequence<PsiElement> = generateSequence(firstChild) { it.nextSibling }

/** The syntax kind of the element; null when it has no syntax node. */
val PsiElement.elementType: IElementType?
  get() = node?.elementType
