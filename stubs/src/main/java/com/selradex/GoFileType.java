// Stand-in for the Go language framework: only the members this project calls.
package com.selradex;

import com.intellij.openapi.fileTypes.LanguageFileType;

public final class GoFileType extends LanguageFileType {
  public static final GoFileType INSTANCE = new GoFileType();

  private GoFileType() {
    super(GoLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "Go";
  }

  @Override
  public String getDefaultExtension() {
    return "go";
  }
}
