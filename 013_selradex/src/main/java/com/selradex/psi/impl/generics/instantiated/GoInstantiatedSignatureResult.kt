/*
 * Exposes the result companion's create as a function object, and invoke forwards the result,
 * substitution and element to it.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoResult
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedSignatureResult(val caller: GoInstantiatedResult.Companion) :
    (GoResult, GoSubstitution, PsiElement) -> GoResult by caller::create
