// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript;

/** The ECMAScript version JavaScript files are read as. */
public enum JSLanguageLevel {
  ES5(false), ES6(true), ES_NEXT(true);

  private final boolean myES6Compatible;

  JSLanguageLevel(boolean es6Compatible) {
    myES6Compatible = es6Compatible;
  }

  public boolean isES6Compatible() {
    return myES6Compatible;
  }
}
