// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A type that names a declaration. */
public interface JSResolvableType extends JSType {
  JSResolvedTypeInfo resolveType();
}
