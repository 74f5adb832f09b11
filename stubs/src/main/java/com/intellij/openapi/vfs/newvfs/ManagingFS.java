// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ManagingFS {
  private static final ManagingFS INSTANCE = new ManagingFS();

  public static ManagingFS getInstance() {
    return INSTANCE;
  }

  /** The roots of the local disk. */
  public VirtualFile[] getLocalRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (Path root : FileSystems.getDefault().getRootDirectories()) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(root);
      if (file != null) roots.add(file);
    }
    return roots.toArray(VirtualFile.EMPTY_ARRAY);
  }
}
