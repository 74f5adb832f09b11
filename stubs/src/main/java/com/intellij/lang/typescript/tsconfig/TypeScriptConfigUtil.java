// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

/** Finds a file's config: the nearest tsconfig.json in its folder or above. */
public final class TypeScriptConfigUtil {
  public static final String TSCONFIG_JSON = "tsconfig.json";

  public static TypeScriptConfig getConfigForFile(Project project, VirtualFile file) {
    for (VirtualFile dir = file == null ? null : file.getParent(); dir != null; dir = dir.getParent()) {
      VirtualFile config = dir.findChild(TSCONFIG_JSON);
      if (config != null && !config.isDirectory()) return new TypeScriptConfigService.Config(config);
    }
    return null;
  }

  /** The config types of [file] are evaluated with: its nearest config. */
  public static TypeScriptConfig getTypeEvalLocationConfig(Project project, VirtualFile file) {
    return getConfigForFile(project, file);
  }

  public static TypeScriptConfig getConfigForPsiFile(PsiFile file) {
    return file == null ? null : getConfigForFile(file.getProject(), file.getVirtualFile());
  }

  public static TypeScriptConfig getPreferableConfig(PsiFile file, boolean checkNonStandard) {
    return getConfigForPsiFile(file);
  }

  public static boolean isNonStandardName(TypeScriptConfig config) {
    return !TSCONFIG_JSON.equals(config.getConfigFile().getName());
  }

  public static String getConfigProjectFileName(TypeScriptConfig config) {
    return config.getConfigFile().getPath();
  }
}
