// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ThreeState;

/** Package folders; the stand-in host has no source roots to find or create them in. */
public final class PlatformPackageUtil {
  private PlatformPackageUtil() {
  }

  public static PsiDirectory findOrCreateDirectoryForPackage(Project project, Module module, GlobalSearchScope scope, String packageName,
                                                             PsiDirectory baseDir, boolean askUserToCreate, ThreeState chooseFlag) {
    throw new UnsupportedOperationException("the stand-in host has no source roots");
  }
}
