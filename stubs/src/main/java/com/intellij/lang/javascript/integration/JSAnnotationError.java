// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.integration;

/** An error a language service reports for a file. */
public interface JSAnnotationError {
  String getDescription();

  int getLine();

  int getColumn();
}
