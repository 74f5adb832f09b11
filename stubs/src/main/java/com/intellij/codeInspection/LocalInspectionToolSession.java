// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiFile;

/** One run of local inspections over a range of a file. */
public class LocalInspectionToolSession extends UserDataHolderBase {
  private final PsiFile file;
  private final int startOffset;
  private final int endOffset;

  public LocalInspectionToolSession(PsiFile file, int startOffset, int endOffset) {
    this.file = file;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public PsiFile getFile() {
    return file;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }
}
