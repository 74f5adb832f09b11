/*
 * Adapts the field declaration companion's create into a function value, and each invoke passes
 * the declaration, substitution and element straight through.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoFieldDeclaration
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedStructTypeFieldDeclarationList(val caller: GoInstantiatedFieldDeclaration.Companion) :
    (GoFieldDeclaration, GoSubstitution, PsiElement) -> GoFieldDeclaration by caller::create
