// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A fix on a range of elements, usable both as a quick fix and as an intention. */
public abstract class LocalQuickFixAndIntentionActionOnPsiElement implements LocalQuickFix, IntentionAction {
  /**
   * Unlike the host, which keeps smart pointers that follow reparsing, this stub holds the
   * elements themselves.
   */
  private final PsiElement startElement;
  private final PsiElement endElement;

  protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixAndIntentionActionOnPsiElement(PsiElement startElement, PsiElement endElement) {
    this.startElement = startElement;
    this.endElement = endElement;
  }

  public PsiElement getStartElement() {
    return startElement;
  }

  public PsiElement getEndElement() {
    return endElement;
  }

  @Override
  public String getName() {
    return getText();
  }

  public abstract void invoke(Project project, PsiFile psiFile, Editor editor, PsiElement startElement, PsiElement endElement);

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    if (startElement != null && startElement.isValid()) invoke(project, file, editor, startElement, endElement);
  }

  /**
   * Unlike the host, which skips the fix when the elements are gone or invalid, this stub calls
   * invoke even then.
   */
  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    invoke(project, startElement == null ? null : startElement.getContainingFile(), null, startElement, endElement);
  }
}
