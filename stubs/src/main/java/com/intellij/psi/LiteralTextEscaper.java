// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

/** Turns the source text of a literal into its value. */
public abstract class LiteralTextEscaper<T extends PsiElement> {
  protected final T myHost;

  protected LiteralTextEscaper(T host) {
    myHost = host;
  }

  /** Appends the value of the host's text in [rangeInsideHost] to [outChars]; false when it is malformed. */
  public abstract boolean decode(TextRange rangeInsideHost, StringBuilder outChars);
}
