// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi;

/** Collects the text of a type. */
public class JSTypeTextBuilder {
  private final StringBuilder myText = new StringBuilder();

  public JSTypeTextBuilder append(String text) {
    myText.append(text);
    return this;
  }

  @Override
  public String toString() {
    return myText.toString();
  }
}
