// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Files by type; the stand-in host has no index and walks the content roots of the project the scope covers. */
public final class FileTypeIndex {
  private FileTypeIndex() {
  }

  /** The files of {@code type} under {@code roots} that {@code scope} contains. */
  public static Collection<VirtualFile> getFiles(FileType type, GlobalSearchScope scope, VirtualFile... roots) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile root : roots) collect(root, type, scope, result);
    return result;
  }

  public static Collection<VirtualFile> getFiles(FileType type, GlobalSearchScope scope) {
    return getFiles(type, scope, scope.getRoots());
  }

  /** Gives the files of {@code type} in {@code scope} to the processor until it returns false. */
  public static boolean processFiles(FileType type, com.intellij.util.Processor<? super VirtualFile> processor, GlobalSearchScope scope) {
    for (VirtualFile file : getFiles(type, scope)) {
      if (!processor.process(file)) return false;
    }
    return true;
  }

  private static void collect(VirtualFile file, FileType type, GlobalSearchScope scope, List<VirtualFile> result) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) collect(child, type, scope, result);
    }
    else if (FileTypeRegistry.getInstance().isFileOfType(file, type) && scope.contains(file)) {
      result.add(file);
    }
  }
}
