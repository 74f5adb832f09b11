// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFieldVariable;

public interface TypeScriptEnumField extends JSFieldVariable {
  EnumConstantValue getConstantValue();

  TypeScriptEnum getOwner();
}
