// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/** The PHP tokens the project looks at. */
public interface PhpTokenTypes {
  IElementType IDENTIFIER = new IElementType("IDENTIFIER");
  IElementType SCOPE_RESOLUTION = new IElementType("::");
  IElementType ARROW = new IElementType("->");
  IElementType opQUEST = new IElementType("?");
  IElementType opVARIADIC = new IElementType("...");
  IElementType kwGET = new IElementType("get");
  IElementType kwSET = new IElementType("set");
  IElementType kwNEW = new IElementType("new");
  IElementType kwSTATIC = new IElementType("static");
  IElementType kwPARENT = new IElementType("parent");
  IElementType kwSELF = new IElementType("self");
  TokenSet tsKEYWORDS = TokenSet.create(kwGET, kwSET, kwNEW, kwSTATIC, kwPARENT, kwSELF);
}
