// Stand-in for the Go template language framework: only the members this project calls.
package com.selradex.template;

import com.intellij.psi.tree.IElementType;

/** Token kinds of Go templates. */
public final class GoTemplateTokenSets {
  public static final IElementType COMMENT = new IElementType("GO_TEMPLATE_COMMENT");

  private GoTemplateTokenSets() {
  }
}
