// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;

/** Files by name: the stand-in walks the scope's roots on disk instead of keeping an index. */
public final class FilenameIndex {
  public static List<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    processFilesByName(name, true, scope, file -> {
      result.add(file);
      return true;
    });
    return result;
  }

  /** Hands each file (or folder, when [includeDirectories]) named [name] in [scope] to [processor] until it returns false. */
  public static boolean processFilesByName(String name, boolean includeDirectories, GlobalSearchScope scope, Processor<? super VirtualFile> processor) {
    for (VirtualFile root : scope.getRoots()) {
      if (!walk(root, name, includeDirectories, scope, processor)) return false;
    }
    return true;
  }

  private static boolean walk(VirtualFile file, String name, boolean includeDirectories, GlobalSearchScope scope, Processor<? super VirtualFile> processor) {
    if (file.getName().equals(name) && (includeDirectories || !file.isDirectory()) && scope.contains(file) && !processor.process(file)) return false;
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) {
        if (!walk(child, name, includeDirectories, scope, processor)) return false;
      }
    }
    return true;
  }
}
