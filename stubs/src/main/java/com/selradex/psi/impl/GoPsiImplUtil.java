// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.selradex.psi.GoParameters;
import com.selradex.psi.GoSignatureOwner;

/** Helpers of the Go PSI implementation. */
public final class GoPsiImplUtil {
  /** The number of parameters of a function; -1 without a signature. */
  public static int getArity(GoSignatureOwner owner) {
    if (owner.getSignature() == null) return -1;
    GoParameters parameters = owner.getSignature().getParameters();
    return parameters == null ? 0 : parameters.getDefinitionList().size();
  }
}
