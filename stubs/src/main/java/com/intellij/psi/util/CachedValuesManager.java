// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

/** The stand-in host tracks no modifications, so a cached value is computed on each request. */
public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  public static CachedValuesManager getManager(Project project) {
    return INSTANCE;
  }

  public static <T> T getCachedValue(com.intellij.psi.PsiElement element, CachedValueProvider<T> provider) {
    return provider.compute().getValue();
  }

  public <T> T getCachedValue(UserDataHolder holder, com.intellij.openapi.util.Key<CachedValue<T>> key,
                              CachedValueProvider<T> provider, boolean trackValue) {
    return provider.compute().getValue();
  }

  public <T> T getCachedValue(UserDataHolder holder, CachedValueProvider<T> provider) {
    return provider.compute().getValue();
  }
}
