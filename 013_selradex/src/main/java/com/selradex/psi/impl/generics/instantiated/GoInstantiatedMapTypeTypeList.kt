/*
 * Needs no constructor argument: invoke forwards a type, substitution and element directly to
 * GoInstantiatedTypeFactory.create.
 */
package com.selradex.psi.impl.generics.instantiated

import com.selradex.psi.GoType
import com.selradex.psi.impl.generics.GoSubstitution
import com.intellij.psi.PsiElement

private class GoInstantiatedMapTypeTypeList : (GoType, GoSubstitution, PsiElement) -> GoType by GoInstantiatedTypeFactory::create
