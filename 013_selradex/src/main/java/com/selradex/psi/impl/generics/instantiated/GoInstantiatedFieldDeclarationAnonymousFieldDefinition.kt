/*
 * Wraps the given companion's create as a callable value, so invoking it passes an anonymous field
 * definition, substitution and element straight through.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoAnonymousFieldDefinition
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedFieldDeclarationAnonymousFieldDefinition(val caller: GoInstantiatedAnonymousFieldDefinition.Companion) :
    (GoAnonymousFieldDefinition, GoSubstitution, PsiElement) -> GoAnonymousFieldDefinition by caller::create
