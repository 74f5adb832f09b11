// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.selradex.GoTypes;

public interface GoNamedElement extends GoCompositeElement, PsiNamedElement, GoTypeOwner {
  /** The identifier leaf of the declaration. */
  default PsiElement getIdentifier() {
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNode() != null && c.getNode().getElementType() == GoTypes.IDENTIFIER) return c;
    }
    return null;
  }

  @Override
  default String getName() {
    PsiElement identifier = getIdentifier();
    return identifier == null ? null : identifier.getText();
  }

  /** Exported: the name starts with an upper-case letter. */
  default boolean isPublic() {
    String name = getName();
    return name != null && !name.isEmpty() && Character.isUpperCase(name.charAt(0));
  }
}
