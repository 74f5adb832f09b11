package com.intellij.go.performance.structOptimization.model

/**
 * Информация о раскладке полей структуры (до или после оптимизации).
 */
data class StructLayoutInfo(
    val fields: List<FieldLayoutInfo>,
    val totalSize: Long,
) {
    /**
     * Includes trailing padding, since the last field's padding reaches the total size.
     */
    val paddingBytes: Long get() = fields.sumOf { it.paddingAfter }
}
