// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

/** Finds what the caret of an editor is on. */
public final class TargetElementUtil {
  private TargetElementUtil() {
  }

  /** The reference at the editor's caret; null when there is none or the editor shows no PSI file. */
  public static PsiReference findReference(Editor editor) {
    Project project = editor.getProject();
    PsiFile file = project == null ? null : PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    return file == null ? null : findReference(file, editor.getCaretModel().getOffset());
  }

  private static PsiReference findReference(PsiFile file, int offset) {
    for (PsiElement e = file.findElementAt(offset); e != null && e != file; e = e.getParent()) {
      PsiReference reference = e.getReference();
      if (reference != null) return reference;
    }
    return null;
  }
}
