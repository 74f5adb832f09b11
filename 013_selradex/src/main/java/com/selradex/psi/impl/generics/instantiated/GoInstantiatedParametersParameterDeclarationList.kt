/*
 * Exposes the parameter declaration companion's create as a function value, forwarding the
 * declaration, substitution and context element on each invoke.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoParameterDeclaration
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedParametersParameterDeclarationList(val caller: GoInstantiatedParameterDeclaration.Companion) :
    (GoParameterDeclaration, GoSubstitution, PsiElement) -> GoParameterDeclaration by caller::create
