package com.selradex.inspections.modernizer

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

/**
 * In fix-all scenario, it might be needed to exclude elements from fixing.
 */
interface ExcludableFixAllAction {
  /**
   * The ranges replace earlier ones, and elements inside them are not fixed during fix-all.
   */
  fun setExcludedRanges(ranges: Set<TextRange>)
  fun setSuppressedChecker(checker: (PsiElement) -> Boolean)
}
