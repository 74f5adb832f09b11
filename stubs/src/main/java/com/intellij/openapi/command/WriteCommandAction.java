// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.command;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiManagerImpl;

import java.util.HashMap;
import java.util.Map;

/** Runs an edit as one command. */
public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  /**
   * Runs the edit; the loaded documents of the PSI files it changed then take their new text, as the host keeps PSI
   * and documents in step.
   */
  public static void runWriteCommandAction(Project project, Runnable runnable) {
    PsiManagerImpl psiManager = project.getService(PsiManagerImpl.class);
    Map<PsiFile, String> before = new HashMap<>();
    for (PsiFile file : psiManager.getCachedFiles()) {
      if (document(file) != null) before.put(file, file.getText());
    }
    runnable.run();
    before.forEach((file, text) -> {
      String now = file.getText();
      if (!now.equals(text)) document(file).setText(now);
    });
  }

  private static Document document(PsiFile file) {
    return file.getVirtualFile() == null ? null : FileDocumentManager.getInstance().getCachedDocument(file.getVirtualFile());
  }
}
