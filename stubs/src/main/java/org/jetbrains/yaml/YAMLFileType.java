// Stand-in for the YAML language framework: only the members this project calls.
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;

public final class YAMLFileType extends LanguageFileType {
  public static final YAMLFileType YML = new YAMLFileType();

  static {
    com.intellij.openapi.fileTypes.FileTypeManager.getInstance().registerFileType(YML, "yaml", "yml");
  }

  private YAMLFileType() {
    super(YAMLLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "YAML";
  }

  @Override
  public String getDefaultExtension() {
    return "yaml";
  }
}
