// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiFile;

/** One run of annotators over a file. */
public class AnnotationSession {
  private final PsiFile file;

  public AnnotationSession(PsiFile file) {
    this.file = file;
  }

  public PsiFile getFile() {
    return file;
  }
}
