// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSField;

public interface TypeScriptEnum extends JSElement {
  JSField[] getFields();

  String getQualifiedName();
}
