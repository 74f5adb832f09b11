// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditor;

/** An open editor of a file and the id of the provider that made it. */
public final class FileEditorWithProvider {
  private final FileEditor myFileEditor;
  private final String myProviderId;

  public FileEditorWithProvider(FileEditor fileEditor, String providerId) {
    myFileEditor = fileEditor;
    myProviderId = providerId;
  }

  public FileEditor getFileEditor() {
    return myFileEditor;
  }

  public String getProviderId() {
    return myProviderId;
  }
}
