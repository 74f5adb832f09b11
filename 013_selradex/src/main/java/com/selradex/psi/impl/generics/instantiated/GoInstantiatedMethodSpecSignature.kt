/*
 * Binds the given signature companion's create at construction, and later invokes pass the
 * signature, substitution and element to it.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoSignature
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedMethodSpecSignature(private val caller: GoInstantiatedSignature.Companion) :
    (GoSignature, GoSubstitution, PsiElement) -> GoSignature by caller::create
