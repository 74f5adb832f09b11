// Stand-in for the PolySymbols framework: only the members this project calls.
package com.intellij.polySymbols.js;

import com.intellij.polySymbols.PolySymbolKind;

/** The JavaScript symbol kinds. */
public final class JsSymbolKinds {
  public static final PolySymbolKind JS_PROPERTIES = new PolySymbolKind("js", "properties");
  public static final PolySymbolKind JS_SYMBOLS = new PolySymbolKind("js", "symbols");
  public static final PolySymbolKind JS_STRING_LITERALS = new PolySymbolKind("js", "string-literals");

  private JsSymbolKinds() {
  }
}
