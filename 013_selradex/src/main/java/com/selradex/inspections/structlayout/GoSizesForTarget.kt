package com.selradex.inspections.structlayout

import com.selradex.inspections.structlayout.gosrc.GoGcSizes
import com.selradex.util.GoTargetSystem
import com.selradex.util.GoUtil
import com.intellij.psi.PsiElement

object GoSizesForTarget {
    /**
     * Returns the gc-style size/alignment model for the given GOARCH.
     * Falls back to a 64-bit model when the architecture is unknown.
     */
    fun forTarget(targetSystem: GoTargetSystem): GoGcSizes {
        // An unknown arch falls back to 8-byte words and 8-byte maximum alignment, as on a 64-bit
        // target.
        return GoGcSizes.forArch(targetSystem.arch) ?: GoGcSizes(8L, 8L)
    }

    fun forContext(context: PsiElement): GoGcSizes {
        // The target system comes from the module of the element, so different modules may get
        // different size models.
        val module = GoUtil.module(context)
        return forTarget(GoTargetSystem.forModule(module))
    }
}
