// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The editors open in a project, the selected one last. Opening a file that has no editor opens the host's text editor
 * on its document; other editors come in through {@link #addEditor}.
 */
public class FileEditorManager {
  private final Project project;
  private final List<FileEditor> editors = new ArrayList<>();

  public FileEditorManager(Project project) {
    this.project = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(com.intellij.openapi.fileEditor.ex.FileEditorManagerEx.class);
  }

  public Project getProject() {
    return project;
  }

  /** Opens {@code editor} and selects it, telling the project's listeners. */
  public void addEditor(FileEditor editor) {
    change(editor, () -> editors.add(editor));
  }

  /** Changes the open editors; the listeners hear of {@code opened} (or null) and of a changed selection. */
  private void change(FileEditor opened, Runnable change) {
    VirtualFile old;
    VirtualFile selected;
    synchronized (this) {
      FileEditor before = getSelectedEditor();
      old = before == null ? null : before.getFile();
      change.run();
      FileEditor after = getSelectedEditor();
      selected = after == null ? null : after.getFile();
    }
    FileEditorManagerListener publisher = project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER);
    if (opened != null) publisher.fileOpened(this, opened.getFile());
    if (opened != null || old != selected) publisher.selectionChanged(new FileEditorManagerEvent(this, old, selected));
  }

  public synchronized FileEditor[] getAllEditors() {
    return editors.toArray(new FileEditor[0]);
  }

  public synchronized FileEditor getSelectedEditor() {
    return editors.isEmpty() ? null : editors.get(editors.size() - 1);
  }

  /** The editor of the selected text editor, or null when the selected editor shows no text. */
  public synchronized Editor getSelectedTextEditor() {
    return getSelectedEditor() instanceof TextEditor textEditor ? textEditor.getEditor() : null;
  }

  public synchronized FileEditor getSelectedEditor(VirtualFile file) {
    for (int i = editors.size() - 1; i >= 0; i--) {
      if (editors.get(i).getFile().equals(file)) return editors.get(i);
    }
    return null;
  }

  /** Whether [file] has an editor. */
  public boolean isFileOpen(VirtualFile file) {
    return java.util.Arrays.asList(getOpenFiles()).contains(file);
  }

  /** The files that have an editor. */
  public synchronized VirtualFile[] getOpenFiles() {
    return editors.stream().map(FileEditor::getFile).filter(java.util.Objects::nonNull).distinct().toArray(VirtualFile[]::new);
  }

  /**
   * Selects the editor of the file; a file with none gets the editor of the registered providers that accept it, else the
   * host's text editor when it has a document.
   */
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    FileEditor editor = getSelectedEditor(file);
    FileEditorProvider provider = editor != null ? null : com.intellij.openapi.extensions.ExtensionPointName.<FileEditorProvider>create(
      "com.intellij.fileEditorProvider").getExtensionList().stream().filter(p -> p.accept(project, file)).findFirst().orElse(null);
    if (editor != null) {
      change(null, () -> {
        editors.remove(editor);
        editors.add(editor);
      });
    }
    else if (provider != null) {
      addEditor(provider.createEditor(project, file));
    }
    else if (!file.isDirectory() && FileDocumentManager.getInstance().getDocument(file) != null) {
      addEditor(new com.intellij.ide.host.HostTextEditor(project, file, FileDocumentManager.getInstance().getDocument(file)));
    }
    synchronized (this) {
      return editors.stream().filter(e -> file.equals(e.getFile())).toArray(FileEditor[]::new);
    }
  }

  /** Closes the editors of the file; the listeners hear fileClosed. */
  public void closeFile(VirtualFile file) {
    if (!isFileOpen(file)) return;
    change(null, () -> editors.removeIf(e -> file.equals(e.getFile())));
    project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file);
  }

  public synchronized VirtualFile[] getSelectedFiles() {
    FileEditor selected = getSelectedEditor();
    return selected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{selected.getFile()};
  }

  /** Opens the descriptor's file and moves the caret of its text editor there; null when it has none. */
  public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    openFile(descriptor.getFile(), focusEditor);
    FileEditor fileEditor = getSelectedEditor(descriptor.getFile());
    if (!(fileEditor instanceof TextEditor textEditor)) return null;
    Editor editor = textEditor.getEditor();
    int offset = descriptor.getOffset() >= 0
                 ? descriptor.getOffset()
                 : editor.getDocument().getLineStartOffset(descriptor.getLine()) + descriptor.getColumn();
    editor.getCaretModel().moveToOffset(offset);
    return editor;
  }
}
