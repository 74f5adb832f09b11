// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.impl.PsiElementBase;
import com.selradex.GoTypes;
import com.selradex.psi.GoAddExpr;
import com.selradex.psi.GoParenthesesExpr;
import com.selradex.psi.GoStringLiteral;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the PSI of a Go expression from text. It knows only what the stand-in needs: string literals, names and
 * numbers, parentheses and binary +; anything else is refused.
 */
public final class GoExpressionParser {
  public static final class AddExpr extends GoPsiElements.Composite implements GoAddExpr {}
  public static final class ParenthesesExpr extends GoPsiElements.Composite implements GoParenthesesExpr {}
  public static final class StringLiteral extends GoPsiElements.Composite implements GoStringLiteral {}

  private final String text;
  private int pos;

  private GoExpressionParser(String text) {
    this.text = text;
  }

  public static PsiElementBase parse(String text) {
    GoExpressionParser parser = new GoExpressionParser(text);
    List<PsiElementBase> leading = parser.whiteSpace();
    PsiElementBase expression = parser.expression();
    // Text with white space or comments around the expression throws here or at the next check:
    // for "a ", expression() hands the trailing space back, so pos ends at 1 of 2 and this throws.
    // The framework's factory builds a node for any Go expression text, while this stub throws
    // IllegalArgumentException for these inputs and for any syntax it does not read.
    if (parser.pos < text.length()) throw new IllegalArgumentException("unsupported Go expression: " + text);
    if (!leading.isEmpty()) throw new IllegalArgumentException("leading white space in: " + text);
    return expression;
  }

  private PsiElementBase expression() {
    PsiElementBase left = primary();
    while (true) {
      List<PsiElementBase> before = whiteSpace();
      if (pos >= text.length() || text.charAt(pos) != '+') {
        if (!before.isEmpty()) {
          // trailing white space belongs to the enclosing node
          pos -= before.stream().mapToInt(PsiElementBase::getTextLength).sum();
        }
        return left;
      }
      pos++;
      AddExpr add = new AddExpr();
      add.add(left);
      before.forEach(add::add);
      add.add(GoPsiElements.token(GoTypes.OPERATOR, "+"));
      whiteSpace().forEach(add::add);
      add.add(primary());
      left = add;
    }
  }

  private PsiElementBase primary() {
    if (pos >= text.length()) throw new IllegalArgumentException("expression expected in: " + text);
    char c = text.charAt(pos);
    if (c == '(') {
      pos++;
      ParenthesesExpr parens = new ParenthesesExpr();
      parens.add(GoPsiElements.token(GoTypes.LPAREN, "("));
      whiteSpace().forEach(parens::add);
      parens.add(expression());
      whiteSpace().forEach(parens::add);
      if (pos < text.length() && text.charAt(pos) == ')') {
        pos++;
        parens.add(GoPsiElements.token(GoTypes.RPAREN, ")"));
      }
      return parens;
    }
    int start = pos;
    if (c == '"' || c == '`') {
      pos++;
      while (pos < text.length() && text.charAt(pos) != c) pos += c == '"' && text.charAt(pos) == '\\' ? 2 : 1;
      if (pos >= text.length()) throw new IllegalArgumentException("unterminated string in: " + text);
      pos++;
      StringLiteral literal = new StringLiteral();
      literal.add(GoPsiElements.token(GoTypes.LITERAL, text.substring(start, pos)));
      return literal;
    }
    while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '.')) pos++;
    if (pos == start) throw new IllegalArgumentException("unsupported Go expression: " + text);
    GoPsiElements.Expression operand = new GoPsiElements.Expression();
    operand.add(GoPsiElements.identifier(text.substring(start, pos)));
    return operand;
  }

  private List<PsiElementBase> whiteSpace() {
    List<PsiElementBase> result = new ArrayList<>();
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (Character.isWhitespace(c)) {
        int start = pos;
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        result.add(new GoPsiElements.WhiteSpace(text.substring(start, pos)));
      }
      else if (text.startsWith("//", pos) || text.startsWith("/*", pos)) {
        int start = pos;
        int end = text.startsWith("//", pos) ? text.indexOf('\n', pos) : text.indexOf("*/", pos) + 2;
        pos = end < start + 2 ? text.length() : end;
        result.add(new GoPsiElements.Comment(text.substring(start, pos)));
      }
      else break;
    }
    return result;
  }
}
