/*
 * Wraps the parameters companion's create as a function object, and invoke passes the parameters,
 * substitution and element through unchanged.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoParameters
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedResultParameters(private val caller: GoInstantiatedParameters.Companion) :
    (GoParameters, GoSubstitution, PsiElement) -> GoParameters by caller::create
