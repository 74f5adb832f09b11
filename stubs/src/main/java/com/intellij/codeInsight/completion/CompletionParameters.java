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

  private int offset = -1;
  private com.intellij.openapi.editor.Editor editor;

  /** Completion at [offset] in [editor]. */
  public CompletionParameters(PsiElement position, CompletionType completionType, int offset, com.intellij.openapi.editor.Editor editor) {
    this(position, completionType);
    this.offset = offset;
    this.editor = editor;
  }

  /** The caret offset; the end of the position element when none was given. */
  public int getOffset() {
    return offset >= 0 ? offset : position.getTextRange().getEndOffset();
  }

  public com.intellij.openapi.editor.Editor getEditor() {
    return editor;
  }

  private CompletionProcess process;

  /** Completion at [offset] in [editor] within the session [process]. */
  public CompletionParameters(PsiElement position, CompletionType completionType, int offset, com.intellij.openapi.editor.Editor editor,
                              CompletionProcess process) {
    this(position, completionType, offset, editor);
    this.process = process;
  }

  /** The session this completion runs in; null when none was given. */
  public CompletionProcess getProcess() {
    return process;
  }

  public PsiFile getOriginalFile() {
    return position.getContainingFile();
  }

  public CompletionType getCompletionType() {
    return completionType;
  }
}
