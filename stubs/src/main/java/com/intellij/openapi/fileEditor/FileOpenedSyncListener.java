// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import java.util.List;

/** Told on the UI thread as soon as a file's editors are open. */
public interface FileOpenedSyncListener {
  Topic<FileOpenedSyncListener> TOPIC = new Topic<>("file opened sync", FileOpenedSyncListener.class);

  default void fileOpenedSync(FileEditorManager source, VirtualFile file, List<FileEditorWithProvider> editorsWithProviders) {
  }
}
