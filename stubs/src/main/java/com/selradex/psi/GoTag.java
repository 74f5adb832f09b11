// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

public interface GoTag extends GoCompositeElement {
  /** The value of [key] in the tag, read the way Go's reflect.StructTag.Lookup reads it; null when the key is absent. */
  default String getValue(String key) {
    GoStringLiteral literal = com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, GoStringLiteral.class);
    String tag = literal != null ? literal.getDecodedText() : getText();
    int i = 0;
    while (i < tag.length()) {
      while (i < tag.length() && tag.charAt(i) == ' ') i++;
      int nameStart = i;
      while (i < tag.length() && tag.charAt(i) > ' ' && tag.charAt(i) != ':' && tag.charAt(i) != '"' && tag.charAt(i) != 0x7f) i++;
      if (i == nameStart || i + 1 >= tag.length() || tag.charAt(i) != ':' || tag.charAt(i + 1) != '"') return null;
      String name = tag.substring(nameStart, i);
      int valueStart = i + 1;
      i += 2;
      while (i < tag.length() && tag.charAt(i) != '"') i += tag.charAt(i) == '\\' ? 2 : 1;
      if (i >= tag.length()) return null;
      if (name.equals(key)) {
        return unquote(tag.substring(valueStart + 1, i));
      }
      i++;
    }
    return null;
  }

  private static String unquote(String body) {
    StringBuilder out = new StringBuilder();
    for (int j = 0; j < body.length(); j++) {
      char c = body.charAt(j);
      if (c == '\\' && j + 1 < body.length()) c = body.charAt(++j);
      out.append(c);
    }
    return out.toString();
  }
}
