// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.EditorGutter;

import javax.swing.JComponent;

public abstract class EditorGutterComponentEx extends JComponent implements EditorGutter {
  /** Recomputes the marks shown in the gutter. */
  public abstract void revalidateMarkup();

  /** Keeps {@code width} pixels free right of the line markers while {@code disposable} lives. */
  public abstract void reserveRightFreePaintersAreaWidth(Disposable disposable, int width);
}
