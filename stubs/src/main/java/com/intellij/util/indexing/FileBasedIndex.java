// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.indexing;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** File-based indexes: the data of a file is computed on demand by the registered extension's indexer. */
public class FileBasedIndex {
  private static final FileBasedIndex ourInstance = new FileBasedIndex();

  public static FileBasedIndex getInstance() {
    return ourInstance;
  }

  /** The keys and values the index [id] holds for [file]; empty when no such index is registered or the file is not accepted. */
  @SuppressWarnings("unchecked")
  public <K, V> Map<K, V> getFileData(ID<K, V> id, VirtualFile file, Project project) {
    for (Object extension : PluginDescriptors.INSTANCE.extensions("com.intellij.fileBasedIndex")) {
      if (!(extension instanceof FileBasedIndexExtension<?, ?> index) || !index.getName().getName().equals(id.getName())) continue;
      if (!index.getInputFilter().acceptInput(file)) return Collections.emptyMap();
      CharSequence text;
      try {
        text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        return Collections.emptyMap();
      }
      FileContent content = new FileContent() {
        @Override public VirtualFile getFile() { return file; }
        @Override public CharSequence getContentAsText() { return text; }
      };
      return ((FileBasedIndexExtension<K, V>)index).getIndexer().map(content);
    }
    return Collections.emptyMap();
  }

  /** Feeds [processor] the value of [key] in each file of [scope] (or only [inFile]) until it returns false. */
  public <K, V> boolean processValues(ID<K, V> id, K key, VirtualFile inFile, ValueProcessor<? super V> processor,
                                      com.intellij.psi.search.GlobalSearchScope scope) {
    for (VirtualFile file : inFile != null ? java.util.List.of(inFile) : filesOf(scope)) {
      Map<K, V> data = getFileData(id, file, null);
      if (data.containsKey(key) && !processor.process(file, data.get(key))) return false;
    }
    return true;
  }

  /** The keys of [id] over the project's files. */
  public <K> java.util.Collection<K> getAllKeys(ID<K, ?> id, Project project) {
    java.util.Set<K> keys = new java.util.LinkedHashSet<>();
    for (VirtualFile file : filesOf(com.intellij.psi.search.GlobalSearchScope.projectScope(project))) {
      keys.addAll(getFileData(id, file, project).keySet());
    }
    return keys;
  }

  /** Feeds [processor] the files of [scope] holding any of [keys] until it returns false. */
  public <K, V> boolean getFilesWithKey(ID<K, V> id, java.util.Set<K> keys, com.intellij.util.Processor<? super VirtualFile> processor,
                                        com.intellij.psi.search.GlobalSearchScope scope) {
    for (VirtualFile file : filesOf(scope)) {
      if (!Collections.disjoint(getFileData(id, file, null).keySet(), keys) && !processor.process(file)) return false;
    }
    return true;
  }

  /** Changes whenever a project file is added, removed or written (data is computed from the files on demand). */
  public long getIndexModificationStamp(ID<?, ?> id, Project project) {
    long stamp = 0;
    for (VirtualFile file : filesOf(com.intellij.psi.search.GlobalSearchScope.projectScope(project))) {
      stamp = stamp * 31 + file.getPath().hashCode() + file.getModificationStamp();
    }
    return stamp;
  }

  private static java.util.List<VirtualFile> filesOf(com.intellij.psi.search.GlobalSearchScope scope) {
    java.util.List<VirtualFile> files = new java.util.ArrayList<>();
    java.util.ArrayDeque<VirtualFile> queue = new java.util.ArrayDeque<>(java.util.Arrays.asList(scope.getRoots()));
    java.util.Set<VirtualFile> seen = new java.util.HashSet<>();
    while (!queue.isEmpty()) {
      VirtualFile file = queue.poll();
      if (!seen.add(file)) continue;
      if (file.isDirectory()) queue.addAll(java.util.Arrays.asList(file.getChildren()));
      else if (scope.contains(file)) files.add(file);
    }
    return files;
  }

  /** Receives a file and the value an index holds for it. */
  @FunctionalInterface
  public interface ValueProcessor<V> {
    boolean process(VirtualFile file, V value);
  }

  /** Which files an index takes. */
  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }

  /** An input filter that first selects by file type. */
  public interface FileTypeSpecificInputFilter extends InputFilter {
    void registerFileTypesUsedForIndexing(Consumer<? super FileType> fileTypeSink);
  }
}
