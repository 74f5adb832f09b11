// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

/** The JavaScript tokens this project looks for. */
public interface JSTokenTypes {
  IElementType SEMICOLON = new IElementType("SEMICOLON");
  IElementType EQ = new IElementType("EQ");
  IElementType COMMA = new IElementType("COMMA");
  IElementType QUEST = new IElementType("QUEST");
  IElementType EXCL = new IElementType("EXCL");
  IElementType LBRACE = new IElementType("LBRACE");
  IElementType RBRACE = new IElementType("RBRACE");
  IElementType RPAR = new IElementType("RPAR");
  IElementType CLASS_KEYWORD = new IElementType("CLASS_KEYWORD");
  IElementType INTERFACE_KEYWORD = new IElementType("INTERFACE_KEYWORD");
  IElementType WHITE_SPACE = new IElementType("WHITE_SPACE");
}
