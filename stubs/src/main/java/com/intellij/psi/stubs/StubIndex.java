// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.function.Predicate;

public abstract class StubIndex {
  public static StubIndex getInstance() {
    return StubIndexImpl.INSTANCE;
  }

  public abstract <Key, Psi extends PsiElement> boolean processElements(StubIndexKey<Key, Psi> indexKey, Key key, Project project,
                                                                         GlobalSearchScope scope, Class<Psi> requiredClass,
                                                                         Predicate<? super Psi> processor);
}
