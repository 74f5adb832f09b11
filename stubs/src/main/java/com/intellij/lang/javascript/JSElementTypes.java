// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

public final class JSElementTypes {
  public static final IElementType NAMED_IMPORTS = new IElementType("NAMED_IMPORTS", TypeScriptLanguage.INSTANCE);
  public static final IElementType IMPORT_SPECIFIER = new IElementType("IMPORT_SPECIFIER", TypeScriptLanguage.INSTANCE);
  public static final IElementType EXPORT_SPECIFIER = new IElementType("EXPORT_SPECIFIER", TypeScriptLanguage.INSTANCE);

  private JSElementTypes() {
  }

  /** The tokens between a qualifier and the name: "." and "?.". */
  public static final com.intellij.psi.tree.TokenSet REFERENCE_QUALIFIER_DELIMITERS =
    com.intellij.psi.tree.TokenSet.create(new IElementType("DOT", TypeScriptLanguage.INSTANCE), new IElementType("ELVIS", TypeScriptLanguage.INSTANCE));
}
