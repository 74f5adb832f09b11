// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;

import java.util.function.Function;

/** Values computed from PSI; the stand-in host tracks no modifications, so each is computed on request. */
public final class StubBuildCachedValuesManager {
  public static <T, E extends PsiElement> T getCachedValueStubBuildOptimized(E element, StubBuildCachedValueProvider<T, E> provider) {
    return provider.compute(element).getValue();
  }

  public static final class StubBuildCachedValueProvider<T, E extends PsiElement> {
    private final String name;
    private final Function<E, CachedValueProvider.Result<T>> function;

    public StubBuildCachedValueProvider(String name, Function<E, CachedValueProvider.Result<T>> function) {
      this.name = name;
      this.function = function;
    }

    public CachedValueProvider.Result<T> compute(E element) {
      return function.apply(element);
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
