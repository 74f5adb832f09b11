// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** Where live templates are about to be expanded: a file and its editor. */
public final class TemplateActionContext {
  private final PsiFile file;
  private final Editor editor;

  private TemplateActionContext(PsiFile file, Editor editor) {
    this.file = file;
    this.editor = editor;
  }

  public static TemplateActionContext expanding(PsiFile file, Editor editor) {
    return new TemplateActionContext(file, editor);
  }

  public PsiFile getFile() {
    return file;
  }

  public Editor getEditor() {
    return editor;
  }
}
