// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider;

/** The TypeScript language service checks the file. */
public final class TypeScriptLanguageServiceAnnotatorCheckerProvider extends TypeScriptAnnotatorCheckerProvider {
  public static final TypeScriptLanguageServiceAnnotatorCheckerProvider INSTANCE = new TypeScriptLanguageServiceAnnotatorCheckerProvider();
}
