// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

public class VfsUtilCore {
  /** Walks [root] and everything under it, depth first, as [visitor] directs; symbolic links are entered only when it follows them. */
  public static VirtualFileVisitor.Result visitChildrenRecursively(VirtualFile root, VirtualFileVisitor<?> visitor) {
    VirtualFileVisitor.Result result = visitor.visitFileEx(root);
    if (root.isDirectory() && !result.skipChildren()) {
      boolean link = java.nio.file.Files.isSymbolicLink(root.toNioPath());
      if (!link || visitor.followsSymlinks()) {
        for (VirtualFile child : root.getChildren()) visitChildrenRecursively(child, visitor);
      }
    }
    return result;
  }

  public static boolean hasInvalidFiles(Iterable<? extends VirtualFile> files) {
    for (VirtualFile file : files) {
      if (!file.isValid()) return true;
    }
    return false;
  }

  public static VirtualFile[] toVirtualFileArray(java.util.Collection<? extends VirtualFile> files) {
    return files.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public static VirtualFileSet createCompactVirtualFileSet() {
    return new VirtualFileSet();
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    return getRelativePath(file, ancestor, '/');
  }

  /** The path of the file below the ancestor, or null when it is not below it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    String relative = file.getPath().substring(ancestor.getPath().length());
    if (relative.startsWith("/")) relative = relative.substring(1);
    return relative.replace('/', separator);
  }

  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    if (ancestor.getPath().equals(file.getPath())) return !strict;
    return isAncestorPath(ancestor.getPath(), file.getPath());
  }

  /** True when the path lies below the ancestor path (or is it). */
  public static boolean isAncestorPath(String ancestor, String path) {
    String root = ancestor.endsWith("/") ? ancestor : ancestor + "/";
    return path.equals(ancestor) || path.startsWith(root);
  }

  /** The path of a url: what follows "://". */
  public static String urlToPath(String url) {
    if (url == null) return "";
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }
}
