// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.parser;

import com.intellij.psi.tree.IElementType;

/** The PHP element kinds the project looks at. */
public interface PhpElementTypes {
  IElementType NUMBER = new IElementType("Number");
  IElementType CLOSURE = new IElementType("Closure");
  IElementType METHOD_REFERENCE = new IElementType("Method reference");
  IElementType FUNCTION_CALL = new IElementType("Function call");
  IElementType PARAMETER_LIST = new IElementType("Parameter list");
  IElementType STRING = new IElementType("String");
  IElementType VARIABLE = new IElementType("Variable");
  IElementType CLASS_REFERENCE = new IElementType("Class reference");
}
