// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

/** Ties documents to files. */
public final class FileDocumentManagerImpl {
  private FileDocumentManagerImpl() {
  }

  public static void registerDocument(Document document, VirtualFile file) {
    FileDocumentManagerBase.registerDocument(document, file);
  }
}
