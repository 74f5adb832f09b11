// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.selradex.psi.GoFile;

/** Makes Go PSI from text. */
public final class GoElementFactory {
  /** The file of [text]; the stand-in reads a package clause and {@code var _ = T{}} of type literals only (see GoTypeParser). */
  public static GoFile createFileFromText(Project project, String text) {
    return GoTypeParser.parseFile(project, text);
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
