// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Links PSI files to the documents of their virtual files. */
@Service(Service.Level.PROJECT)
public final class PsiDocumentManager {
  private final Project project;

  public PsiDocumentManager(Project project) {
    this.project = project;
  }

  public static PsiDocumentManager getInstance(Project project) {
    return project.getService(PsiDocumentManager.class);
  }

  public Document getDocument(PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    return virtualFile == null ? null : FileDocumentManager.getInstance().getDocument(virtualFile);
  }

  public PsiFile getPsiFile(Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? null : PsiManager.getInstance(project).findFile(file);
  }

  public PsiFile getCachedPsiFile(Document document) {
    return getPsiFile(document);
  }

  /** Documents are always committed here, so the action runs at once. */
  public void performLaterWhenAllCommitted(Runnable action) {
    action.run();
  }

  private final java.util.Map<Document, Long> committedStamps = new java.util.WeakHashMap<>();

  /**
   * Documents are always committed here: PSI read from disk follows the saved text, trees built in code stay. A document
   * changed since its last commit counts as a PSI change.
   */
  public void commitDocument(Document document) {
    Long stamp = document.getModificationStamp();
    synchronized (committedStamps) {
      if (stamp.equals(committedStamps.put(document, stamp))) return;
    }
    com.intellij.psi.util.PsiModificationTracker.getInstance(project).incModificationCount();
  }

  /** Drops the PSI of the files so it is built again from their text on the next request. */
  public void reparseFiles(java.util.Collection<? extends com.intellij.openapi.vfs.VirtualFile> files, boolean includeOpenFiles) {
    // the stand-in keeps no per-file caches apart: the whole cache goes, and files are parsed again when asked
    if (!files.isEmpty()) PsiManager.getInstance(project).dropPsiCaches();
  }

  /** Documents are always committed here, so there is nothing to do. */
  public void doPostponedOperationsAndUnblockDocument(Document document) {
  }
}
