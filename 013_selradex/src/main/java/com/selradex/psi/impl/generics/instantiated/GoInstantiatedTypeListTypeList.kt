/*
 * Works as a stateless adapter: invoke sends a type, substitution and element directly to
 * GoInstantiatedTypeFactory.create and returns its result.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoType
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedTypeListTypeList : (GoType, GoSubstitution, PsiElement) -> GoType by GoInstantiatedTypeFactory::create
