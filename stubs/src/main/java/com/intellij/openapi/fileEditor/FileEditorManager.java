// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The editors open in a project, the selected one last. The stand-in host has no text editor of its own: editors
 * come in through {@link #addEditor}, and opening a file that has none opens nothing.
 */
@Service(Service.Level.PROJECT)
public class FileEditorManager {
  private final Project project;
  private final List<FileEditor> editors = new ArrayList<>();

  public FileEditorManager(Project project) {
    this.project = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  public Project getProject() {
    return project;
  }

  /** Opens {@code editor} and selects it, telling the project's listeners. */
  public void addEditor(FileEditor editor) {
    VirtualFile old;
    synchronized (this) {
      FileEditor selected = getSelectedEditor();
      old = selected == null ? null : selected.getFile();
      editors.add(editor);
    }
    FileEditorManagerListener publisher = project.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER);
    publisher.fileOpened(this, editor.getFile());
    publisher.selectionChanged(new FileEditorManagerEvent(this, old, editor.getFile()));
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

  /** The editors of the file; the stand-in host creates editors only through addEditor. */
  public synchronized FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    return editors.stream().filter(e -> file.equals(e.getFile())).toArray(FileEditor[]::new);
  }

  public synchronized VirtualFile[] getSelectedFiles() {
    FileEditor selected = getSelectedEditor();
    return selected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{selected.getFile()};
  }

  /** Selects the open text editor of the descriptor's file and moves its caret there; null when none is open. */
  public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    FileEditor fileEditor = getSelectedEditor(descriptor.getFile());
    if (!(fileEditor instanceof TextEditor textEditor)) return null;
    Editor editor = textEditor.getEditor();
    int offset = descriptor.getOffset() >= 0
                 ? descriptor.getOffset()
                 : editor.getDocument().getLineStartOffset(descriptor.getLine()) + descriptor.getColumn();
    editor.getCaretModel().moveToOffset(offset);
    synchronized (this) {
      editors.remove(fileEditor);
      editors.add(fileEditor);
    }
    return editor;
  }
}
