// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.javascript.types;

public interface TSNumberLiteralType extends TSLiteralType {
}
