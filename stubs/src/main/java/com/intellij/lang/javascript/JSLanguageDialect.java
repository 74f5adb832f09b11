// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript;

/** A JavaScript dialect and its options. */
public final class JSLanguageDialect {
  private final String myId;
  private final DialectOptionHolder myOptionHolder;

  public JSLanguageDialect(String id, DialectOptionHolder optionHolder) {
    myId = id;
    myOptionHolder = optionHolder;
  }

  public String getID() {
    return myId;
  }

  public DialectOptionHolder getOptionHolder() {
    return myOptionHolder;
  }
}
