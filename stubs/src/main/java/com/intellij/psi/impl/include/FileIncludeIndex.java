// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.include;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The includes of files, as the registered "fileIncludes" index gives them; none when no such index is registered. */
public final class FileIncludeIndex {
  private FileIncludeIndex() {
  }

  public static List<FileIncludeInfoImpl> getIncludes(VirtualFile file, Project project) {
    ID<String, List<FileIncludeInfoImpl>> id = ID.findByName("fileIncludes");
    List<FileIncludeInfoImpl> result = new ArrayList<>();
    if (id == null) return result;
    for (Map.Entry<String, List<FileIncludeInfoImpl>> entry : FileBasedIndex.getInstance().getFileData(id, file, project).entrySet()) {
      result.addAll(entry.getValue());
    }
    return result;
  }
}
