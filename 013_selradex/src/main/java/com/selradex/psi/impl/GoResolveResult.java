/*
 * Pairs one resolved PSI element with the type substitution to apply to it and a depth number, and
 * every result reports itself as valid. Equality, hashing and the string form use only the element
 * and the substitution.
 */
package com.selradex.psi.impl;

import com.selradex.psi.impl.generics.GoSubstitution;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GoResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final GoSubstitution myTypeSubstitution; // for generic type parameter's types
  /**
   * Set to -1 when the two-argument constructor is used.
   */
  private final int myDepth;

  public GoResolveResult(@NotNull PsiElement element, @Nullable GoSubstitution typeSubstitution) {
    this(element, typeSubstitution, -1);
  }

  public GoResolveResult(@NotNull PsiElement element, @Nullable GoSubstitution typeSubstitution, int depth) {
    myElement = element;
    // A null substitution is replaced by GoSubstitution.EMPTY, so getTypeSubstitution never
    // returns null.
    myTypeSubstitution = typeSubstitution != null ? typeSubstitution : GoSubstitution.EMPTY;
    myDepth = depth;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    // The element is not checked here, so every instance counts as valid.
    return true;
  }

  public int getDepth() {
    return myDepth;
  }

  @NotNull
  public GoSubstitution getTypeSubstitution() {
    return myTypeSubstitution;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GoResolveResult result = (GoResolveResult)o;
    // Depth is not compared, so two results with the same element and substitution but depths 1
    // and 3 are equal.
    return Objects.equals(myElement, result.myElement) &&
           Objects.equals(myTypeSubstitution, result.myTypeSubstitution);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal results get equal hashes.
    return Objects.hash(myElement, myTypeSubstitution);
  }

  @Override
  public String toString() {
    return "{" +
           "element: " + myElement +
           ", typeSubstitution: " + myTypeSubstitution +
           '}';
  }
}
