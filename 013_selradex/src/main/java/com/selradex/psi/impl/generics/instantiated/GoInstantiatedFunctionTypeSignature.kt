/*
 * Turns the signature companion's create into a function object whose invoke forwards the
 * signature, substitution and element to it.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoSignature
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedFunctionTypeSignature(private val caller: GoInstantiatedSignature.Companion) :
    (GoSignature, GoSubstitution, PsiElement) -> GoSignature by caller::create
