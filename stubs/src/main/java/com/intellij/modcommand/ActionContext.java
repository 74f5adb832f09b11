// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.modcommand;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Where an action is invoked: the file, the caret offset, the selection and the element the action is for. */
public record ActionContext(Project project, PsiFile file, int offset, TextRange selection, PsiElement element) {
  public static ActionContext from(PsiFile file, int offset) {
    return new ActionContext(file.getProject(), file, offset, new TextRange(offset, offset), null);
  }
}
