package com.intellij.go.performance.structOptimization.model

/**
 * Одно поле структуры с информацией о размере, выравнивании, смещении и паддинге после.
 */
data class FieldLayoutInfo(
    val name: String,
    val typeName: String,
    val size: Long,
    val alignment: Long,
    val offset: Long,
    val paddingAfter: Long,
)
