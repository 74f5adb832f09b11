// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi;

import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.intellij.util.containers.MultiMap;

public interface PhpFile extends PsiFile {
  /** The classes, functions and constants declared at the top level, by fully qualified name. */
  MultiMap<String, PhpNamedElement> getTopLevelDefs();
}
