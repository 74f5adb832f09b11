/*
 * Base for syntax-update quick fixes bound to a single PSI element; it adds no members of its own.
 */
package com.selradex.inspections.modernizer

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.psi.PsiElement

abstract class GoPsiSyntaxUpdateQuickFix(element: PsiElement) : LocalQuickFixAndIntentionActionOnPsiElement(element),
  GoSyntaxUpdateQuickFix {

}
