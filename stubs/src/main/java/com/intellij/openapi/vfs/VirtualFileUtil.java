// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.vfs;

public final class VirtualFileUtil {
  public static VirtualFile findFileOrDirectory(VirtualFile base, String relativePath) {
    return base.findFileByRelativePath(relativePath);
  }

  public static com.intellij.psi.PsiFile findPsiFile(VirtualFile file, com.intellij.openapi.project.Project project) {
    return com.intellij.psi.PsiManager.getInstance(project).findFile(file);
  }

  public static boolean isFile(VirtualFile file) {
    return file != null && file.isValid() && !file.isDirectory();
  }
}
