// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Final in this stub, while the platform's class of this name is abstract.
 */
public final class FileDocumentManagerBase {
  public static final Key<Document> HARD_REF_TO_DOCUMENT_KEY = Key.create("HARD_REF_TO_DOCUMENT_KEY");

  public static void registerDocument(Document document, VirtualFile file) {
    file.putUserData(HARD_REF_TO_DOCUMENT_KEY, document);
    FileDocumentManager.getInstance().registerDocument(document, file);
  }
}
