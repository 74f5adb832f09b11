// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

/** Names a file so it can be told from others of the same name in a scope. */
public class UniqueVFilePathBuilder {
  private static final UniqueVFilePathBuilder INSTANCE = new UniqueVFilePathBuilder();

  public static UniqueVFilePathBuilder getInstance() {
    return INSTANCE;
  }

  /** The file name; with other files of that name in the scope, its path below the project folder. */
  public String getUniqueVirtualFilePath(Project project, VirtualFile file, GlobalSearchScope scope) {
    int sameName = 0;
    for (VirtualFile other : scope.getRoots()) {
      if (other.getName().equals(file.getName())) sameName++;
    }
    if (sameName <= 1) return file.getName();
    String base = project.getBasePath();
    String path = file.getPath();
    return base != null && path.startsWith(base + "/") ? path.substring(base.length() + 1) : path;
  }
}
