// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;

public final class TypeScriptFileType extends LanguageFileType {
  public static final TypeScriptFileType INSTANCE = new TypeScriptFileType();

  private TypeScriptFileType() {
    super(TypeScriptLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "TypeScript";
  }

  @Override
  public String getDefaultExtension() {
    return "ts";
  }
}
