/*
 * Binds the type arguments companion's create when constructed, and every invoke forwards its
 * three arguments to that bound reference.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoTypeArguments
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedMethodSpecTypeArguments(private val caller: GoInstantiatedTypeArguments.Companion) :
    (GoTypeArguments, GoSubstitution, PsiElement) -> GoTypeArguments by caller::create
