// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;

/**
 * A range of a document. The stand-in document sends no change events, so the marker keeps its offsets; it is valid
 * until disposed and while it lies inside the document.
 */
public class RangeMarker extends UserDataHolderBase {
  private final Document document;
  private final int startOffset;
  private final int endOffset;
  private boolean disposed;

  public RangeMarker(Document document, int startOffset, int endOffset) {
    this.document = document;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public Document getDocument() { return document; }

  public int getStartOffset() { return startOffset; }

  public int getEndOffset() { return endOffset; }

  public TextRange getTextRange() { return new TextRange(startOffset, endOffset); }

  public boolean isValid() { return !disposed && endOffset <= document.getTextLength(); }

  public void dispose() { disposed = true; }
}
