// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.resolve;

import com.intellij.psi.PsiElementResolveResult;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

/** A member found for a reference; fromSubclass when it was found in a subclass of the receiver's class. */
public class PhpMemberResolveResult extends PsiElementResolveResult {
  private final boolean fromSubclass;

  public PhpMemberResolveResult(PhpNamedElement element, boolean fromSubclass) {
    super(element);
    this.fromSubclass = fromSubclass;
  }

  public boolean isFromSubclass() {
    return fromSubclass;
  }
}
