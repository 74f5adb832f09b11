// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.inspections.tag;

import com.intellij.psi.tree.IElementType;

/** The tokens of a struct tag's text: key:"value" pairs separated by spaces. */
public final class GoTagToken {
  public static final IElementType KEY = new IElementType("TAG_KEY");
  public static final IElementType COLON = new IElementType("TAG_COLON");
  public static final IElementType VALUE = new IElementType("TAG_VALUE");
  public static final IElementType SPACE = new IElementType("TAG_SPACE");

  private GoTagToken() {
  }
}
