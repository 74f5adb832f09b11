/*
 * Binds the method spec companion's create when constructed, and every invoke passes the spec,
 * substitution and element to that reference.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoMethodSpec
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedInterfaceTypeMethodSpecList(val caller: GoInstantiatedMethodSpec.Companion) :
    (GoMethodSpec, GoSubstitution, PsiElement) -> GoMethodSpec by caller::create
