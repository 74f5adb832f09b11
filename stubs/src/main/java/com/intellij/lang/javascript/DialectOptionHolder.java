// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript;

/** What a JavaScript dialect is: plain JavaScript or TypeScript. */
public final class DialectOptionHolder {
  public static final DialectOptionHolder JS = new DialectOptionHolder(false);
  public static final DialectOptionHolder TS = new DialectOptionHolder(true);

  private final boolean myTypeScript;

  private DialectOptionHolder(boolean typeScript) {
    myTypeScript = typeScript;
    isTypeScript = typeScript;
  }

  public boolean isTypeScript() {
    return myTypeScript;
  }

  public boolean isJavaScript() {
    return !myTypeScript;
  }

  /** Whether the dialect is TypeScript (the field form of [isTypeScript()]). */
  public final boolean isTypeScript;
}
