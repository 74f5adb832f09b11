// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.stubs.index;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Indexes the imports of a .go file: import path to the alias it is imported under ("" without one). */
public final class GoImportPathToAliasIndexExtension extends FileBasedIndexExtension<String, String> {
  private static final Pattern IMPORT = Pattern.compile("(?m)^\\s*import\\s*(\\((?s:.*?)\\)|[^\\n]*)");
  private static final Pattern SPEC = Pattern.compile("(?:([\\p{L}_.][\\p{L}\\p{N}_]*)\\s+)?\"([^\"]+)\"");

  @Override
  public ID<String, String> getName() {
    return ID.create("go.import.path.to.alias");
  }

  @Override
  public DataIndexer<String, String, FileContent> getIndexer() {
    return content -> {
      Map<String, String> result = new LinkedHashMap<>();
      Matcher imports = IMPORT.matcher(content.getContentAsText());
      while (imports.find()) {
        Matcher spec = SPEC.matcher(imports.group(1));
        while (spec.find()) result.put(spec.group(2), spec.group(1) != null ? spec.group(1) : "");
      }
      return result;
    };
  }

  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public DataExternalizer<String> getValueExternalizer() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return (VirtualFile file) -> "go".equals(file.getExtension());
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  public int getVersion() {
    return 1;
  }
}
