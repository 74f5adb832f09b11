/*
 * Exposes the constraint element companion's create as a function value, and invoke hands its
 * three arguments to that create unchanged.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoConstraintElem
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedInterfaceTypeConstraintElemList(val caller: GoInstantiatedConstraintElem.Companion) :
    (GoConstraintElem, GoSubstitution, PsiElement) -> GoConstraintElem by caller::create
