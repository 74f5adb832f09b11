// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** The dialect of a file by its extension, and the project's JavaScript level (ES6 unless the js.language.level property says otherwise). */
public final class DialectDetector {
  private static final JSLanguageDialect TYPESCRIPT = new JSLanguageDialect("TypeScript", DialectOptionHolder.TS);
  private static final JSLanguageDialect ECMA6 = new JSLanguageDialect("ECMAScript 6", DialectOptionHolder.JS);

  private DialectDetector() {
  }

  public static JSLanguageDialect getLanguageDialect(VirtualFile file, Project project) {
    String extension = file.getExtension();
    if (extension == null) return null;
    return switch (extension) {
      case "ts", "tsx", "mts", "cts" -> TYPESCRIPT;
      case "js", "jsx", "mjs", "cjs" -> ECMA6;
      default -> null;
    };
  }

  public static JSLanguageLevel getConfiguredJSLevel(VirtualFile file, Project project) {
    return JSLanguageLevel.valueOf(System.getProperty("js.language.level", JSLanguageLevel.ES6.name()));
  }
}
