// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface Document extends UserDataHolder {
  default String getText() {
    return getCharsSequence().toString();
  }

  default String getText(TextRange range) {
    return range.substring(getText());
  }

  CharSequence getCharsSequence();

  default CharSequence getImmutableCharSequence() {
    return getText();
  }

  default int getTextLength() {
    return getCharsSequence().length();
  }

  int getLineCount();

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  void insertString(int offset, CharSequence s);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, CharSequence s);

  void setText(CharSequence text);

  long getModificationStamp();

  default RangeMarker createRangeMarker(TextRange range) {
    return new RangeMarker(this, range.getStartOffset(), range.getEndOffset());
  }

  default RangeMarker createRangeMarker(int startOffset, int endOffset) {
    return new RangeMarker(this, startOffset, endOffset);
  }

  /**
   * Always true here, whereas the platform reports false for a read-only document.
   */
  default boolean isWritable() {
    return true;
  }
}
