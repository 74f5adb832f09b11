// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.inspections.tag;

import com.intellij.psi.tree.IElementType;

/** Splits a struct tag's text into keys, colons, quoted values (to the closing quote or the end) and spaces. */
public final class GoTagLexer {
  private CharSequence buffer = "";
  private int end;
  private int tokenStart;
  private int tokenEnd;
  private IElementType tokenType;

  public void start(CharSequence buffer, int startOffset, int endOffset) {
    this.buffer = buffer;
    this.end = endOffset;
    this.tokenEnd = startOffset;
    advance();
  }

  public IElementType getTokenType() {
    return tokenType;
  }

  public int getTokenStart() {
    return tokenStart;
  }

  public int getTokenEnd() {
    return tokenEnd;
  }

  public void advance() {
    tokenStart = tokenEnd;
    if (tokenStart >= end) {
      tokenType = null;
      return;
    }
    char c = buffer.charAt(tokenStart);
    int i = tokenStart + 1;
    if (c == ':') {
      tokenType = GoTagToken.COLON;
    }
    else if (c == '"') {
      while (i < end && buffer.charAt(i) != '"') i += buffer.charAt(i) == '\\' ? 2 : 1;
      i = Math.min(i + 1, end);
      tokenType = GoTagToken.VALUE;
    }
    else if (Character.isWhitespace(c)) {
      while (i < end && Character.isWhitespace(buffer.charAt(i))) i++;
      tokenType = GoTagToken.SPACE;
    }
    else {
      while (i < end && !Character.isWhitespace(buffer.charAt(i)) && buffer.charAt(i) != ':' && buffer.charAt(i) != '"') i++;
      tokenType = GoTagToken.KEY;
    }
    tokenEnd = i;
  }
}
