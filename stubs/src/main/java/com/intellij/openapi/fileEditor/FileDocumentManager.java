// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One document per file, loaded from disk on first use and written back on save. */
public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  private final Map<VirtualFile, Document> documents = new ConcurrentHashMap<>();
  private final Map<Document, VirtualFile> files = new ConcurrentHashMap<>();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public Document getDocument(VirtualFile file) {
    if (file == null || file.isDirectory()) return null;
    return documents.computeIfAbsent(file, f -> {
      try {
        Document document = new DocumentImpl(new String(f.contentsToByteArray(), StandardCharsets.UTF_8));
        files.put(document, f);
        return document;
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
  }

  public Document getCachedDocument(VirtualFile file) {
    return documents.get(file);
  }

  public VirtualFile getFile(Document document) {
    return files.get(document);
  }

  public boolean isDocumentUnsaved(Document document) {
    VirtualFile file = files.get(document);
    try {
      return file != null && !new String(file.contentsToByteArray(), StandardCharsets.UTF_8).equals(document.getText());
    }
    catch (IOException e) {
      return true;
    }
  }

  /** The loaded documents whose text differs from their file's. */
  public Document[] getUnsavedDocuments() {
    return files.keySet().stream().filter(this::isDocumentUnsaved).toArray(Document[]::new);
  }

  public void saveDocument(Document document) {
    VirtualFile file = files.get(document);
    if (file == null) return;
    try {
      file.setBinaryContent(document.getText().getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Saves the documents whose text differs from their file's; those of deleted files stay unsaved. */
  public void saveAllDocuments() {
    files.forEach((document, file) -> {
      if (file.isValid() && isDocumentUnsaved(document)) saveDocument(document);
    });
  }

  /** Makes [document] the document of [file], e.g. for a file that exists only in memory. */
  public void registerDocument(Document document, VirtualFile file) {
    documents.put(file, document);
    files.put(document, file);
  }
}
