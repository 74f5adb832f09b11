// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.javascript.types;

/** A literal type of the service's type model; an enum member's literal also knows its enum and member names. */
public interface TSLiteralType extends TSType {
  Object getValue();

  default String getEnumName() {
    return null;
  }

  default String getEnumFieldName() {
    return null;
  }
}
