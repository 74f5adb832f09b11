// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;

public final class EditorUtil {
  private static final Key<Disposable> EDITOR_DISPOSABLE = Key.create("editor disposable");

  private EditorUtil() {
  }

  /** Disposes {@code disposable} when the editor is released. */
  public static void disposeWithEditor(Editor editor, Disposable disposable) {
    synchronized (editor) {
      Disposable parent = editor.getUserData(EDITOR_DISPOSABLE);
      if (parent == null) {
        parent = Disposer.newDisposable("editor");
        editor.putUserData(EDITOR_DISPOSABLE, parent);
      }
      Disposer.register(parent, disposable);
    }
  }
}
