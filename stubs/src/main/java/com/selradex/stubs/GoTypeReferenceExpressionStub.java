// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.stubs;

/** The index form of a type reference: its text. */
public class GoTypeReferenceExpressionStub {
  private final String text;

  public GoTypeReferenceExpressionStub(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
