// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.xml;

/** A markup file. */
public interface XmlFile extends com.intellij.psi.PsiFile {
}
