// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

public class TypeScriptConfigService {
  /** Files of the config's import graph; the stand-in builds no graph, so every file counts. */
  public com.intellij.openapi.util.Condition<VirtualFile> getIsInGraphCondition(VirtualFile file) {
    return f -> true;
  }

  /** Whether [config]'s files take [file]: it lies in the config's folder and its include patterns accept it. */
  public boolean configGraphIncludesFile(VirtualFile file, TypeScriptConfig config) {
    return config.getInclude().accept(file);
  }

  /** The project's config service. */
  public static final class Provider {
    private static final TypeScriptConfigService ourService = new TypeScriptConfigService();

    public static TypeScriptConfigService get(com.intellij.openapi.project.Project project) {
      return ourService;
    }

    public static TypeScriptConfig parseConfigFile(com.intellij.openapi.project.Project project, VirtualFile configFile) {
      return get(project).parseConfigFile(configFile);
    }
  }

  public TypeScriptConfig parseConfigFile(VirtualFile configFile) {
    return configFile == null || !configFile.isValid() || configFile.isDirectory() ? null : new Config(configFile);
  }

  static final class Config implements TypeScriptConfig {
    private final VirtualFile file;

    Config(VirtualFile file) {
      this.file = file;
    }

    @Override
    public VirtualFile getConfigFile() {
      return file;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Config && ((Config)o).file.equals(file);
    }

    @Override
    public int hashCode() {
      return Objects.hash(file);
    }
  }
}
