// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

public class TypeScriptConfigService {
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
