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

  /** Which files an index takes. */
  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }

  /** An input filter that first selects by file type. */
  public interface FileTypeSpecificInputFilter extends InputFilter {
    void registerFileTypesUsedForIndexing(Consumer<? super FileType> fileTypeSink);
  }
}
