// Stand-in for the Go language framework: only the members this project calls.
package com.selradex;

import com.intellij.psi.tree.IElementType;

/** Kinds of Go tokens and nodes. */
public interface GoTypes {
  IElementType IDENTIFIER = new IElementType("identifier");
  IElementType LBRACE = new IElementType("{");
  IElementType RBRACE = new IElementType("}");
  IElementType LBRACK = new IElementType("[");
  IElementType RBRACK = new IElementType("]");
  IElementType LPAREN = new IElementType("(");
  IElementType RPAREN = new IElementType(")");
  IElementType TILDE = new IElementType("~");
  IElementType KEYWORD = new IElementType("keyword");
  IElementType OPERATOR = new IElementType("operator");
  IElementType LITERAL = new IElementType("literal");
  IElementType LINE_COMMENT = new IElementType("GO_LINE_COMMENT");
  IElementType MULTILINE_COMMENT = new IElementType("GO_MULTILINE_COMMENT");
  IElementType WHITE_SPACE = new IElementType("WHITE_SPACE");
}
