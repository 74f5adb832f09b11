// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

/** A half-open range [start, end) of offsets in a text. */
public class TextRange {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);
  private final int start;
  private final int end;

  public TextRange(int start, int end) {
    if (start > end || start < 0) throw new IllegalArgumentException("Invalid range [" + start + "," + end + ")");
    this.start = start;
    this.end = end;
  }

  public static TextRange create(int start, int end) {
    return new TextRange(start, end);
  }

  public static TextRange from(int offset, int length) {
    return new TextRange(offset, offset + length);
  }

  public int getStartOffset() {
    return start;
  }

  public int getEndOffset() {
    return end;
  }

  public int getLength() {
    return end - start;
  }

  public boolean isEmpty() {
    return start == end;
  }

  public boolean contains(int offset) {
    return start <= offset && offset < end;
  }

  public boolean contains(TextRange range) {
    return start <= range.start && range.end <= end;
  }

  public boolean containsOffset(int offset) {
    return start <= offset && offset <= end;
  }

  public boolean intersects(TextRange other) {
    return Math.max(start, other.start) <= Math.min(end, other.end);
  }

  public TextRange shiftRight(int delta) {
    return new TextRange(start + delta, end + delta);
  }

  public TextRange shiftLeft(int delta) {
    return shiftRight(-delta);
  }

  public TextRange union(TextRange other) {
    return new TextRange(Math.min(start, other.start), Math.max(end, other.end));
  }

  public TextRange intersection(TextRange other) {
    int s = Math.max(start, other.start), e = Math.min(end, other.end);
    return s <= e ? new TextRange(s, e) : null;
  }

  public String substring(String text) {
    return text.substring(start, end);
  }

  public CharSequence subSequence(CharSequence text) {
    return text.subSequence(start, end);
  }

  public String replace(String original, String replacement) {
    return original.substring(0, start) + replacement + original.substring(end);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextRange r && r.start == start && r.end == end;
  }

  @Override
  public int hashCode() {
    // The platform's TextRange hashes as start plus end instead, so hash values differ, but equal
    // ranges still hash alike.
    return start * 31 + end;
  }

  @Override
  public String toString() {
    return "(" + start + "," + end + ")";
  }
}
