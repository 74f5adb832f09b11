// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

/** Renames a named element to a given name. */
public class RenameElementFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  private final String newName;

  public RenameElementFix(PsiNamedElement element, String newName) {
    super(element);
    this.newName = newName;
  }

  @Override
  public String getText() {
    return "Rename to '" + newName + "'";
  }

  @Override
  public String getFamilyName() {
    return "Rename element";
  }

  @Override
  public void invoke(Project project, PsiFile file, Editor editor, PsiElement startElement, PsiElement endElement) {
    ((PsiNamedElement)startElement).setName(newName);
  }
}
