// Stand-in for the Go template language framework: only the members this project calls.
package com.selradex.template.psi;

import com.intellij.psi.PsiFile;

/** A Go template file. */
public interface GoTemplateFile extends PsiFile {
}
