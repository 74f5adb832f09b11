// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.fileTypes.FileType;

/** tsconfig.json and its kin. */
public final class TypeScriptConfigFileType implements FileType {
  public static final TypeScriptConfigFileType INSTANCE = new TypeScriptConfigFileType();

  private TypeScriptConfigFileType() {
  }

  @Override
  public String getName() {
    return "TypeScript Config";
  }

  @Override
  public String getDefaultExtension() {
    return "json";
  }
}
