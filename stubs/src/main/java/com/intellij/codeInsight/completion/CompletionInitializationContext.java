// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiFile;

/** The start of a completion session: where it runs and which text the chosen item replaces. */
public class CompletionInitializationContext {
  public static final OffsetKey START_OFFSET = OffsetKey.create("startOffset");
  public static final OffsetKey IDENTIFIER_END_OFFSET = OffsetKey.create("identifierEnd");

  private final PsiFile file;
  private final OffsetMap offsetMap = new OffsetMap();

  public CompletionInitializationContext(PsiFile file, int startOffset) {
    this.file = file;
    offsetMap.addOffset(START_OFFSET, startOffset);
    offsetMap.addOffset(IDENTIFIER_END_OFFSET, startOffset);
  }

  public PsiFile getFile() {
    return file;
  }

  public int getStartOffset() {
    return offsetMap.getOffset(START_OFFSET);
  }

  /** The end of the text the inserted item replaces. */
  public void setReplacementOffset(int idEnd) {
    offsetMap.addOffset(IDENTIFIER_END_OFFSET, idEnd);
  }

  public OffsetMap getOffsetMap() {
    return offsetMap;
  }
}
