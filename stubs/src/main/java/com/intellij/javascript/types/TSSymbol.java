// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.javascript.types;

/** A symbol of the TypeScript service's type model. */
public interface TSSymbol {
}
