package com.intellij.go.performance.structOptimization.ui

import com.selradex.psi.GoStructType
import com.selradex.psi.GoTypeSpec
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil

/**
 * Resolve the navigation target for [structPointer] under a read action.
 * Prefers the `GoTypeSpec` that contains the struct type so navigation
 * lands on the struct's name; falls back to the struct element itself.
 *
 * Stale pointers resolve to `null` so callers can no-op.
 */
internal fun resolveStructNavigationTarget(
  structPointer: SmartPsiElementPointer<GoStructType>,
): PsiElement? =
  runReadActionBlocking {
    // A stale pointer yields null here, so callers get null instead of an invalidated element.
    val element: GoStructType = structPointer.element ?: return@runReadActionBlocking null
    // getParentOfType is strict, so it never returns the struct itself; a struct with no enclosing
    // type spec falls through to the element.
    val typeSpec = PsiTreeUtil.getParentOfType(element, GoTypeSpec::class.java)
    typeSpec ?: element
  }
