/*
 * Exposes the companion's create as a function object: each invoke forwards the constraint term,
 * substitution and context element unchanged.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoConstraintTerm
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedConstraintElemConstraintTermList(val caller: GoInstantiatedConstraintTerm.Companion) :
    (GoConstraintTerm, GoSubstitution, PsiElement) -> GoConstraintTerm by caller::create
