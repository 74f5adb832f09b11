// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.List;

/** One problem an inspection found. */
public record ProblemDescriptor(PsiElement psiElement, String descriptionTemplate, ProblemHighlightType highlightType,
                                TextRange textRangeInElement, List<LocalQuickFix> fixes) implements CommonProblemDescriptor, ProblemDescriptorBase {
  public static final ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  public PsiElement getPsiElement() {
    return psiElement;
  }

  public String getDescriptionTemplate() {
    return descriptionTemplate;
  }

  public ProblemHighlightType getHighlightType() {
    return highlightType;
  }

  public TextRange getTextRangeInElement() {
    return textRangeInElement;
  }

  /** The problem's range in the file: its range in the element, or the whole element. */
  @Override
  public TextRange getTextRange() {
    TextRange range = psiElement.getTextRange();
    return textRangeInElement == null ? range : textRangeInElement.shiftRight(range.getStartOffset());
  }
}
