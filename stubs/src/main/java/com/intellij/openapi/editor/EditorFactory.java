// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.DocumentImpl;

public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public Document createDocument(CharSequence text) {
    return new DocumentImpl(text);
  }

  /** The text editors open in the open projects. */
  public Editor[] getAllEditors() {
    java.util.List<Editor> result = new java.util.ArrayList<>();
    for (com.intellij.openapi.project.Project project : com.intellij.openapi.project.ProjectLocator.getInstance().getOpenProjects()) {
      if (project.isDisposed()) continue;
      for (com.intellij.openapi.fileEditor.FileEditor editor : com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).getAllEditors()) {
        if (editor instanceof com.intellij.openapi.fileEditor.TextEditor textEditor) result.add(textEditor.getEditor());
      }
    }
    return result.toArray(new Editor[0]);
  }
}
