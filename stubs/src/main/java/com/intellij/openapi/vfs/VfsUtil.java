// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

import java.net.URI;
import java.net.URISyntaxException;

public final class VfsUtil {
  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    return VfsUtilCore.isAncestor(ancestor, file, strict);
  }

  /** The part of a path after its last slash. */
  public static String extractFileName(String path) {
    if (path == null) return null;
    String p = path.replace('\\', '/');
    return p.substring(p.lastIndexOf('/') + 1);
  }

  /** Files are read from disk on each access, so marking changes nothing; gives the files back for a refresh. */
  public static java.util.List<VirtualFile> markDirty(boolean recursive, boolean reloadChildren, VirtualFile... files) {
    java.util.List<VirtualFile> result = new java.util.ArrayList<>();
    for (VirtualFile file : files) {
      if (file != null) result.add(file);
    }
    return result;
  }

  /** The local files are read from disk on each access, so there is nothing to mark or refresh. */
  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
    for (VirtualFile file : files) {
      if (file != null) file.refresh(async, recursive);
    }
  }

  /** The file at a path relative to {@code base} (or absolute), or null. */
  public static VirtualFile findRelativeFile(String path, VirtualFile base) {
    if (path == null) return null;
    if (base == null || path.startsWith("/")) return LocalFileSystem.getInstance().findFileByPath(path);
    return base.findFileByRelativePath(path);
  }

  public static URI toUri(String url) {
    try {
      return new URI(url);
    }
    catch (URISyntaxException e) {
      return null;
    }
  }

  /** The '/'-separated path of {@code file} below {@code ancestor}, "" for the ancestor itself, null when not below it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    String path = file.getPath();
    String base = ancestor.getPath();
    if (path.equals(base)) return "";
    String prefix = base.endsWith("/") ? base : base + "/";
    return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
  }

  /** The file at {@code path} on the local disk; null when there is none. */
  public static VirtualFile findFile(java.nio.file.Path path, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  /** [root] and every file and folder under it, depth first. */
  public static java.util.List<VirtualFile> collectChildrenRecursively(VirtualFile root) {
    java.util.List<VirtualFile> result = new java.util.ArrayList<>();
    VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Object>(VirtualFileVisitor.NO_FOLLOW_SYMLINKS) {
      @Override
      public boolean visitFile(VirtualFile file) {
        result.add(file);
        return true;
      }
    });
    return result;
  }
}
