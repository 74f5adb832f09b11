// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.javascript.types;

/** A type of the TypeScript service's type model: its properties and symbol. */
public interface TSType {
  TSSymbol getProperty(String name);

  TSSymbol getSymbol();
}
