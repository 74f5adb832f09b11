/*
 * Pairs one struct's field layouts before and after reordering with a pointer to the struct, and
 * derives the bytes and percent saved.
 */
package com.intellij.go.performance.structOptimization.model

import com.selradex.psi.GoStructType
import com.intellij.psi.SmartPsiElementPointer

/**
 * Результат анализа одной структуры для оптимизации расположения полей.
 */
data class StructAnalysisResult(
    val structName: String,
    val filePath: String,
    val before: StructLayoutInfo,
    val after: StructLayoutInfo,
    val structPointer: SmartPsiElementPointer<GoStructType>,
) {
    val savedBytes: Long get() = before.totalSize - after.totalSize
    /**
     * Integer division truncates, so 24 down to 16 bytes gives 33; an original size of zero gives
     * 0 instead of dividing by zero.
     */
    val savedPercent: Int get() = if (before.totalSize > 0) (savedBytes * 100 / before.totalSize).toInt() else 0
}
