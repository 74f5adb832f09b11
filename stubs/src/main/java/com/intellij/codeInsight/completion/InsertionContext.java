// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Where a lookup item is being inserted. */
public class InsertionContext {
  private final PsiFile file;
  private final int startOffset;

  public InsertionContext(PsiFile file, int startOffset) {
    this.file = file;
    this.startOffset = startOffset;
  }

  public Project getProject() {
    return file.getProject();
  }

  public PsiFile getFile() {
    return file;
  }

  private com.intellij.openapi.editor.Editor editor;
  private final OffsetMap offsetMap = new OffsetMap();

  public InsertionContext(PsiFile file, int startOffset, com.intellij.openapi.editor.Editor editor) {
    this(file, startOffset);
    this.editor = editor;
  }

  public com.intellij.openapi.editor.Editor getEditor() {
    return editor;
  }

  public com.intellij.openapi.editor.Document getDocument() {
    return editor.getDocument();
  }

  public OffsetMap getOffsetMap() {
    return offsetMap;
  }

  public int getOffset(OffsetKey key) {
    return offsetMap.getOffset(key);
  }

  private int tailOffset = -1;

  /** The end of the inserted item; the start offset until set. */
  public int getTailOffset() {
    return tailOffset >= 0 ? tailOffset : startOffset;
  }

  public void setTailOffset(int offset) {
    tailOffset = offset;
  }

  public int getStartOffset() {
    return startOffset;
  }
}
