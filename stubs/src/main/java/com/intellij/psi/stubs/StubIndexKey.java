// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

public final class StubIndexKey<K, Psi extends PsiElement> {
  private final String name;

  private StubIndexKey(String name) {
    this.name = name;
  }

  public static <K, Psi extends PsiElement> StubIndexKey<K, Psi> createIndexKey(String name) {
    return new StubIndexKey<>(name);
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
