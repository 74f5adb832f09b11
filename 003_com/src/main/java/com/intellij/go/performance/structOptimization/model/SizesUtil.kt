package com.intellij.go.performance.structOptimization.model

import com.selradex.inspections.structlayout.GoSizesForTarget
import com.selradex.inspections.structlayout.gosrc.GoGcSizes
import com.intellij.psi.PsiElement

/**
 * Обёртка над [GoSizesForTarget] для получения [GoGcSizes] по контексту PSI-элемента.
 */
object SizesUtil {

    /**
     * Определяет [GoGcSizes] для заданного PSI-контекста.
     */
    fun forContext(context: PsiElement): GoGcSizes = GoSizesForTarget.forContext(context)
}
