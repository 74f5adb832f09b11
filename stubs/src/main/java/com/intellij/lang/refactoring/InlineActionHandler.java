// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.refactoring;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** The Inline refactoring of one kind of element (registered as inlineActionHandler). */
public abstract class InlineActionHandler {
  /** Whether the handler is offered for elements of [l]. */
  public abstract boolean isEnabledForLanguage(Language l);

  public abstract boolean canInlineElement(PsiElement element);

  /** Inlines [element], the declaration under the editor's caret or the one its reference names. */
  public abstract void inlineElement(Project project, Editor editor, PsiElement element);

  public String getActionName(PsiElement element) {
    return null;
  }
}
