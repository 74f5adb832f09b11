// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
package com.intellij.lang.typescript.tsconfig;

public final class TypeScriptImportsResolverProvider {
  private static final String[] EXTENSIONS = {".ts", ".tsx", ".d.ts", ".mts", ".cts", ".d.mts", ".d.cts", ".js", ".jsx", ".mjs", ".cjs", ".json"};

  private TypeScriptImportsResolverProvider() {
  }

  /** The extensions imports may resolve to. */
  public static String[] getAllFileExtensionsWithDot() {
    return EXTENSIONS.clone();
  }
}
