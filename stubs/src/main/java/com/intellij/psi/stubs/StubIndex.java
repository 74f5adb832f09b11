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

  private final java.util.Map<com.intellij.psi.tree.IElementType, com.intellij.openapi.util.SimpleModificationTracker> perFileTypeTrackers =
    new java.util.concurrent.ConcurrentHashMap<>();

  /** Counts the re-indexings of files of [fileElementType]; the index raises it when it re-reads such a file. */
  public com.intellij.openapi.util.ModificationTracker getPerFileElementTypeModificationTracker(com.intellij.psi.tree.IElementType fileElementType) {
    return perFileTypeTrackers.computeIfAbsent(fileElementType, t -> new com.intellij.openapi.util.SimpleModificationTracker());
  }

  /** The keys an index holds for [project]. */
  public <K> java.util.Collection<K> getAllKeys(StubIndexKey<K, ?> indexKey, Project project) {
    return StubIndexImpl.INSTANCE.keys(indexKey, project);
  }

  public abstract <Key, Psi extends PsiElement> boolean processElements(StubIndexKey<Key, Psi> indexKey, Key key, Project project,
                                                                         GlobalSearchScope scope, Class<Psi> requiredClass,
                                                                         Predicate<? super Psi> processor);
}
