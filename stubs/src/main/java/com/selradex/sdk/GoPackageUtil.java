// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.selradex.psi.GoFile;
import com.intellij.psi.search.GlobalSearchScope;

/** Go packages by import path; the stand-in has no package index and looks for the package folder under the project's roots. */
public final class GoPackageUtil {
  private GoPackageUtil() {
  }

  /**
   * Shows [processor] the Go files of the package [importPath] (a folder whose path ends with the
   * import path, under the content roots of [context]'s project) until it returns false.
   */
  public static boolean processBuildableFilesInPackage(String importPath, PsiElement context, Module module, ResolveState resolveState,
                                                       Processor<? super PsiFile> processor) {
    return processFilesInPackage(importPath, context.getProject(), processor);
  }

  /** The same for a project. */
  public static boolean processFilesInPackage(String importPath, com.intellij.openapi.project.Project project, Processor<? super PsiFile> processor) {
    for (VirtualFile root : GlobalSearchScope.projectScope(project).getRoots()) {
      if (!walk(root, importPath, project, processor)) return false;
    }
    return true;
  }

  private static boolean walk(VirtualFile dir, String importPath, com.intellij.openapi.project.Project project, Processor<? super PsiFile> processor) {
    if (!dir.isDirectory()) return true;
    if (dir.getPath().endsWith("/" + importPath)) {
      for (VirtualFile file : dir.getChildren()) {
        if (file.isDirectory() || !file.getName().endsWith(".go") || file.getName().endsWith("_test.go")) continue;
        PsiFile psi = PsiManager.getInstance(project).findFile(file);
        if (psi instanceof GoFile && !processor.process(psi)) return false;
      }
    }
    for (VirtualFile child : dir.getChildren()) {
      if (!walk(child, importPath, project, processor)) return false;
    }
    return true;
  }
}
