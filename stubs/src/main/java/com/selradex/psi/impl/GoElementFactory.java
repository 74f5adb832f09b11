// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.selradex.psi.GoFile;

/** Makes Go PSI from text. */
public final class GoElementFactory {
  /** Parsing Go text needs the Go parser, which the stand-in does not have. */
  public static GoFile createFileFromText(Project project, String text) {
    throw new UnsupportedOperationException("The Go language stand-in has no parser");
  }

  /** The expression of [text]; the stand-in reads string literals, names, parentheses and binary + only. */
  public static PsiElement createExpression(Project project, String text) {
    return GoExpressionParser.parse(text);
  }

  /** A comment of the given text, e.g. "// +build linux". */
  public static PsiElement createComment(Project project, String text) {
    return new GoPsiElements.Comment(text);
  }

  /** A white space of [count] line breaks. */
  public static PsiElement createNewLine(Project project, int count) {
    return new GoPsiElements.WhiteSpace("\n".repeat(count));
  }
}
