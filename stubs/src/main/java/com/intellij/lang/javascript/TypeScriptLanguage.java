// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

public final class TypeScriptLanguage extends Language {
  public static final TypeScriptLanguage INSTANCE = new TypeScriptLanguage();

  private TypeScriptLanguage() {
    super("TypeScript");
  }
}
