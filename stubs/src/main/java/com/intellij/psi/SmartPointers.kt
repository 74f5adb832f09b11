// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("SmartPointersKt")
package com.intellij.psi

fun <E : PsiElement> E.createSmartPointer(): SmartPsiElementPointer<E> =
  SmartPointerManager.getInstance(project).createSmartPsiElementPointer(this)
