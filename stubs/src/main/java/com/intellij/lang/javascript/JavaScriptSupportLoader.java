// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.FileType;

/** The JavaScript file type. */
public final class JavaScriptSupportLoader {
  public static final FileType JAVASCRIPT = new com.intellij.openapi.fileTypes.LanguageFileType(JavascriptLanguage.INSTANCE) {
    @Override
    public String getName() {
      return "JavaScript";
    }

    @Override
    public String getDefaultExtension() {
      return "js";
    }
  };

  private JavaScriptSupportLoader() {
  }
}
