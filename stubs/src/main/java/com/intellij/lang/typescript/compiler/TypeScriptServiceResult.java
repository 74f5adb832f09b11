// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.typescript.compiler;

/** What the service answered to a command: the body of the response. */
public class TypeScriptServiceResult {
  private final Object body;

  public TypeScriptServiceResult(Object body) {
    this.body = body;
  }

  public Object getBody() {
    return body;
  }
}
