// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class CompletionParameters {
  private boolean autoPopup;
  private final PsiElement position;
  private final CompletionType completionType;

  public CompletionParameters(PsiElement position, CompletionType completionType) {
    this.position = position;
    this.completionType = completionType;
  }

  public CompletionParameters(PsiElement position, CompletionType completionType, boolean autoPopup) {
    this(position, completionType);
    this.autoPopup = autoPopup;
  }

  /** Whether completion popped up by itself rather than being invoked. */
  public boolean isAutoPopup() {
    return autoPopup;
  }

  public PsiElement getPosition() {
    return position;
  }

  public PsiFile getOriginalFile() {
    return position.getContainingFile();
  }

  public CompletionType getCompletionType() {
    return completionType;
  }
}
