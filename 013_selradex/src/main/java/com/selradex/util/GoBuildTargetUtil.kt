/*
 * Flags elements in Go files not matched to their module's build target; non-Go files give false.
 */
@file:JvmName("GoBuildTargetUtil")

package com.selradex.util

import com.selradex.psi.GoFile
import com.intellij.psi.PsiElement

fun PsiElement.isInBuildExcludedFile(): Boolean {
    val file = containingFile
    return file is GoFile && !GoUtil.matchedForModuleBuildTarget(file, GoUtil.module(this))
}
