// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types.typescript;

import com.intellij.lang.javascript.psi.JSType;

/** A type the TypeScript service computed. */
public interface TypeScriptCompilerType extends JSType {
  /** The IDE's own type for this one, or null when it has none. */
  JSType asJSType(boolean allowCached);
}
