// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElement;

/** "interpreted" or `raw` string literal. */
public interface GoStringLiteral extends GoExpression {
  /** The token of a raw (back-quoted) literal; null for an interpreted one. */
  default PsiElement getRawString() {
    return getText().startsWith("`") ? getFirstChild() : null;
  }

  /** The string value: the text between the quotes, escapes decoded (raw literals drop carriage returns). */
  default String getDecodedText() {
    String text = getText();
    if (text.length() < 2) return "";
    String body = text.substring(1, text.length() - 1);
    if (text.startsWith("`")) return body.replace("\r", "");
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < body.length(); i++) {
      char c = body.charAt(i);
      if (c != '\\' || i + 1 >= body.length()) {
        out.append(c);
        continue;
      }
      char e = body.charAt(++i);
      switch (e) {
        case 'a' -> out.append('\u0007');
        case 'b' -> out.append('\b');
        case 'f' -> out.append('\f');
        case 'n' -> out.append('\n');
        case 'r' -> out.append('\r');
        case 't' -> out.append('\t');
        case 'v' -> out.append('\u000b');
        case 'x', 'u', 'U' -> {
          int digits = e == 'x' ? 2 : e == 'u' ? 4 : 8;
          int end = Math.min(i + 1 + digits, body.length());
          out.appendCodePoint(Integer.parseInt(body.substring(i + 1, end), 16));
          i = end - 1;
        }
        default -> {
          if (e >= '0' && e <= '7') {
            int end = Math.min(i + 3, body.length());
            out.append((char)Integer.parseInt(body.substring(i, end), 8));
            i = end - 1;
          }
          else out.append(e);
        }
      }
    }
    return out.toString();
  }

  /** Decodes parts of the literal's text, e.g. the tail of its value. */
  default com.intellij.psi.LiteralTextEscaper<GoStringLiteral> createLiteralTextEscaper() {
    return new com.intellij.psi.LiteralTextEscaper<>(this) {
      @Override
      public boolean decode(com.intellij.openapi.util.TextRange rangeInsideHost, StringBuilder outChars) {
        String text = myHost.getText();
        String part = rangeInsideHost.substring(text);
        if (text.startsWith("`")) {
          outChars.append(part.replace("\r", ""));
          return true;
        }
        for (int i = 0; i < part.length(); i++) {
          char c = part.charAt(i);
          if (c != '\\') {
            outChars.append(c);
            continue;
          }
          if (++i >= part.length()) return false;
          switch (part.charAt(i)) {
            case 'n' -> outChars.append('\n');
            case 't' -> outChars.append('\t');
            case 'r' -> outChars.append('\r');
            case '\\', '"', '\'' -> outChars.append(part.charAt(i));
            case 'x' -> {
              if (i + 2 >= part.length()) return false;
              try {
                outChars.append((char)Integer.parseInt(part.substring(i + 1, i + 3), 16));
              }
              catch (NumberFormatException e) {
                return false;
              }
              i += 2;
            }
            default -> {
              return false;
            }
          }
        }
        return true;
      }
    };
  }
}
