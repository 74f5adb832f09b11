// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.stubs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Holds what the indexers give it: elements under a key of an index, per project. No language is parsed here,
 * so trees built in code are indexed by whoever builds them, through {@link #putElement}.
 */
public final class StubIndexImpl extends StubIndex {
  static final StubIndexImpl INSTANCE = new StubIndexImpl();
  private final Map<List<Object>, List<PsiElement>> elements = new ConcurrentHashMap<>();
  private final Map<List<Object>, AtomicLong> modifications = new ConcurrentHashMap<>();

  public static StubIndexImpl getInstanceImpl() {
    return INSTANCE;
  }

  public <Key, Psi extends PsiElement> void putElement(StubIndexKey<Key, Psi> indexKey, Key key, Project project, Psi element) {
    // Entries are only ever added, and nothing here drops an element when its file changes or is
    // deleted, unlike the platform index, which replaces a file's entries when it re-indexes that
    // file.
    elements.computeIfAbsent(List.of(indexKey, key, project), k -> new CopyOnWriteArrayList<>()).add(element);
    modifications.computeIfAbsent(List.of(indexKey, project), k -> new AtomicLong()).incrementAndGet();
  }

  @Override
  public <Key, Psi extends PsiElement> boolean processElements(StubIndexKey<Key, Psi> indexKey, Key key, Project project,
                                                                GlobalSearchScope scope, Class<Psi> requiredClass,
                                                                Predicate<? super Psi> processor) {
    for (PsiElement element : elements.getOrDefault(List.of(indexKey, key, project), List.of())) {
      PsiElement file = element.getContainingFile();
      if (!requiredClass.isInstance(element)) continue;
      if (scope != null && file != null && file.getContainingFile().getVirtualFile() != null &&
          !scope.contains(file.getContainingFile().getVirtualFile())) {
        continue;
      }
      if (!processor.test(requiredClass.cast(element))) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  <K> java.util.Collection<K> keys(StubIndexKey<K, ?> indexKey, Project project) {
    java.util.Set<K> result = new java.util.LinkedHashSet<>();
    for (List<Object> k : elements.keySet()) {
      if (k.get(0) == indexKey && k.get(2) == project) result.add((K)k.get(1));
    }
    return result;
  }

  public ModificationTracker getIndexModificationTracker(StubIndexKey<?, ?> indexKey, Project project) {
    AtomicLong count = modifications.computeIfAbsent(List.of(indexKey, project), k -> new AtomicLong());
    return count::get;
  }
}
