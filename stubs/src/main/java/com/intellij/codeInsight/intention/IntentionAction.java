// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface IntentionAction {
  String getText();

  String getFamilyName();

  default boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return true;
  }

  void invoke(Project project, Editor editor, PsiFile file);

  default boolean startInWriteAction() {
    return true;
  }
}
