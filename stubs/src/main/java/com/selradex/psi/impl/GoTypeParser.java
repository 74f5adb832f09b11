// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiElementBase;
import com.selradex.GoTypes;
import com.selradex.psi.GoFile;

/**
 * Builds the PSI of Go file text that holds a package clause and {@code var _ = T{}} declarations, where T is a type
 * literal: names (pkg.T), pointers, arrays, slices, maps, empty interfaces and structs with named and embedded fields,
 * tags and comments. Anything else is refused.
 */
final class GoTypeParser {
  private final String text;
  private int pos;

  private GoTypeParser(String text) {
    this.text = text;
  }

  static GoFile parseFile(Project project, String text) {
    GoTypeParser parser = new GoTypeParser(text);
    GoPsiElements.File file = new GoPsiElements.File(project, null, "dummy.go", null, false);
    parser.space(file, true);
    file.add(new GoPsiElements.PackageClause().add(parser.keyword("package"), parser.space(), parser.identifier()));
    while (parser.space(file, true) < text.length()) {
      GoPsiElements.VarSpec spec = new GoPsiElements.VarSpec();
      file.add(new GoPsiElements.VarDeclaration().add(parser.keyword("var"), parser.space(), spec));
      spec.add(new GoPsiElements.VarDefinition().add(parser.identifier()));
      parser.space(spec, false);
      spec.add(parser.keyword("="));
      parser.space(spec, false);
      GoPsiElements.CompositeLit literal = new GoPsiElements.CompositeLit();
      spec.add(literal.add(parser.type(), new GoPsiElements.LiteralValue().add(parser.token(GoTypes.LBRACE, "{"), parser.token(GoTypes.RBRACE, "}"))));
    }
    return file;
  }

  private PsiElementBase type() {
    if (text.startsWith("*", pos)) {
      return new GoPsiElements.PointerType().add(token(GoTypes.OPERATOR, "*"), type());
    }
    if (text.startsWith("[", pos)) {
      int end = text.indexOf(']', pos);
      if (end < 0) throw refused();
      GoPsiElements.ArrayOrSliceType array = new GoPsiElements.ArrayOrSliceType();
      array.add(token(GoTypes.LBRACK, "["));
      if (end > pos) array.add(token(GoTypes.LITERAL, text.substring(pos, end)));
      return array.add(token(GoTypes.RBRACK, "]"), type());
    }
    if (text.startsWith("map[", pos)) {
      GoPsiElements.MapType map = new GoPsiElements.MapType();
      map.add(keyword("map"), token(GoTypes.LBRACK, "["), type(), token(GoTypes.RBRACK, "]"));
      return map.add(type());
    }
    if (text.startsWith("interface", pos) && !isNamePart(pos + 9)) {
      GoPsiElements.InterfaceType type = new GoPsiElements.InterfaceType();
      type.add(keyword("interface"));
      space(type, false);
      return type.add(token(GoTypes.LBRACE, "{"), token(GoTypes.RBRACE, "}"));
    }
    if (text.startsWith("struct", pos) && !isNamePart(pos + 6)) return struct();
    GoPsiElements.TypeReferenceExpression reference = new GoPsiElements.TypeReferenceExpression();
    reference.add(identifier());
    if (text.startsWith(".", pos)) {
      reference = (GoPsiElements.TypeReferenceExpression)new GoPsiElements.TypeReferenceExpression()
        .add(reference, token(GoTypes.OPERATOR, "."), identifier());
    }
    return new GoPsiElements.TypeName().add(reference);
  }

  /** struct { fields }: white space and comments between the fields are children of the struct. */
  private PsiElementBase struct() {
    GoPsiElements.StructType struct = new GoPsiElements.StructType();
    struct.add(keyword("struct"));
    space(struct, false);
    struct.add(token(GoTypes.LBRACE, "{"));
    while (space(struct, true) < text.length() && text.charAt(pos) != '}') {
      if (text.charAt(pos) == ';') {
        struct.add(token(GoTypes.OPERATOR, ";"));
        continue;
      }
      GoPsiElements.FieldDeclaration field = new GoPsiElements.FieldDeclaration();
      struct.add(field);
      // a name followed by a type is a named field; a name alone (or pkg.T, *T) is an embedded one
      int next = skipBlanks(pos + countNamePart(pos));
      boolean embedded = countNamePart(pos) == 0 || next >= text.length() || ".\n;}\"`/".indexOf(text.charAt(next)) >= 0;
      if (!embedded) {
        field.add(new GoPsiElements.FieldDefinition().add(identifier()));
        while (skipBlanks(pos) < text.length() && text.charAt(skipBlanks(pos)) == ',') {
          space(field, false);
          field.add(token(GoTypes.OPERATOR, ","));
          space(field, false);
          field.add(new GoPsiElements.FieldDefinition().add(identifier()));
        }
        space(field, false);
        field.add(type());
      }
      else field.add(new GoPsiElements.AnonymousFieldDefinition().add(type()));
      next = skipBlanks(pos);
      if (next < text.length() && (text.charAt(next) == '"' || text.charAt(next) == '`')) {
        space(field, false);
        field.add(new GoPsiElements.Tag().add(new GoPsiElements.StringLiteral().add(token(GoTypes.LITERAL, stringLiteral()))));
      }
    }
    return struct.add(token(GoTypes.RBRACE, "}"));
  }

  private String stringLiteral() {
    char quote = text.charAt(pos);
    int end = pos + 1;
    while (end < text.length() && text.charAt(end) != quote) end += quote == '"' && text.charAt(end) == '\\' ? 2 : 1;
    if (end >= text.length()) throw refused();
    return text.substring(pos, end + 1);
  }

  private PsiElementBase identifier() {
    int length = countNamePart(pos);
    if (length == 0) throw refused();
    pos += length;
    return GoPsiElements.identifier(text.substring(pos - length, pos));
  }

  private int countNamePart(int start) {
    int end = start;
    while (isNamePart(end)) end++;
    return end - start;
  }

  private boolean isNamePart(int at) {
    return at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_');
  }

  private PsiElementBase keyword(String keyword) {
    return token(GoTypes.KEYWORD, keyword);
  }

  /** The token [tokenText] at the position, which moves past it. */
  private PsiElementBase token(com.intellij.psi.tree.IElementType type, String tokenText) {
    if (!text.startsWith(tokenText, pos)) throw refused();
    pos += tokenText.length();
    return GoPsiElements.token(type, tokenText);
  }

  /** The spaces and tabs at the position, as one white space. */
  private PsiElementBase space() {
    int start = pos;
    pos = skipBlanks(pos);
    if (pos == start) throw refused();
    return new GoPsiElements.WhiteSpace(text.substring(start, pos));
  }

  private int skipBlanks(int at) {
    while (at < text.length() && (text.charAt(at) == ' ' || text.charAt(at) == '\t')) at++;
    return at;
  }

  /** Adds the white space and comments at the position to [parent] (line breaks only when [lines]); returns the position after them. */
  private int space(PsiElementBase parent, boolean lines) {
    while (pos < text.length()) {
      int start = pos;
      if (text.startsWith("//", pos) || text.startsWith("/*", pos)) {
        int end = text.startsWith("//", pos) ? text.indexOf('\n', pos) : text.indexOf("*/", pos) + 2;
        pos = end < start + 2 ? text.length() : end;
        parent.add(new GoPsiElements.Comment(text.substring(start, pos)));
        continue;
      }
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos)) && (lines || text.charAt(pos) != '\n')) pos++;
      if (pos == start) break;
      parent.add(new GoPsiElements.WhiteSpace(text.substring(start, pos)));
    }
    return pos;
  }

  private IllegalArgumentException refused() {
    return new IllegalArgumentException("unsupported Go text at " + pos + ": " + text);
  }
}
