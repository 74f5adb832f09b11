// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

/** A PSI element that may be backed by an index stub instead of parsed text. */
public interface StubBasedPsiElement<Stub> extends PsiElement {
  /** The stub backing the element; null when it is built from text (always, in the stand-in host). */
  Stub getStub();
}
