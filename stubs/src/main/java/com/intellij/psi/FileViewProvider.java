// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

/** The file a PSI tree is built from. */
public class FileViewProvider {
  private final PsiFile file;

  public FileViewProvider(PsiFile file) {
    this.file = file;
  }

  public VirtualFile getVirtualFile() {
    return file.getVirtualFile();
  }

  /** The languages of the file's trees; the stand-in host builds one tree per file. */
  public java.util.Set<com.intellij.lang.Language> getLanguages() {
    return java.util.Set.of(getPsi().getLanguage());
  }

  /** The document of the file; null for a file that is not on disk. */
  public com.intellij.openapi.editor.Document getDocument() {
    VirtualFile virtualFile = getVirtualFile();
    return virtualFile == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(virtualFile);
  }

  public PsiFile getPsi() {
    return file;
  }
}
