// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection.ex;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;

/** An intention that applies a quick fix. */
public final class QuickFixWrapper implements IntentionAction {
  private final LocalQuickFix fix;

  private QuickFixWrapper(LocalQuickFix fix) {
    this.fix = fix;
  }

  public static IntentionAction wrap(LocalQuickFix fix) {
    return new QuickFixWrapper(fix);
  }

  /** The quick fix [action] wraps; null when it wraps none. */
  public static LocalQuickFix unwrap(IntentionAction action) {
    return action instanceof QuickFixWrapper wrapper ? wrapper.fix : null;
  }

  @Override
  public String getText() {
    return fix.getName();
  }

  @Override
  public String getFamilyName() {
    return fix.getFamilyName();
  }

  @Override
  public void invoke(com.intellij.openapi.project.Project project, com.intellij.openapi.editor.Editor editor, com.intellij.psi.PsiFile file) {
    throw new UnsupportedOperationException("apply the quick fix through its problem descriptor");
  }
}
