// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

import java.util.Collection;

/** A JavaScript or TypeScript file. */
public interface JSFile extends PsiFile {
  /** The module paths the file imports, re-exports, requires or references, as written. */
  Collection<String> getReferencedPaths();
}
