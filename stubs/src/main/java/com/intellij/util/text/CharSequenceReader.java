// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.text;

import java.io.Reader;

/** A reader over a char sequence. */
public final class CharSequenceReader extends Reader {
  private final CharSequence myText;
  private int myPos;

  public CharSequenceReader(CharSequence text) {
    myText = text;
  }

  @Override
  public int read(char[] buffer, int offset, int length) {
    if (myPos >= myText.length()) return -1;
    int count = Math.min(length, myText.length() - myPos);
    for (int i = 0; i < count; i++) buffer[offset + i] = myText.charAt(myPos++);
    return count;
  }

  @Override
  public void close() {
  }
}
