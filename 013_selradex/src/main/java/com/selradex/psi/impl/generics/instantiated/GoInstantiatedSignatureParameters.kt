/*
 * Has the same shape as the result-parameters adapter: invoke forwards the parameters,
 * substitution and element to the bound companion create.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoParameters
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedSignatureParameters(private val caller: GoInstantiatedParameters.Companion) :
    (GoParameters, GoSubstitution, PsiElement) -> GoParameters by caller::create
