// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Function;
import javax.swing.JComponent;

/** Gives the banner shown above editors of a file, or null for none (registered as {@code editorNotificationProvider}). */
public interface EditorNotificationProvider {
  Function<? super FileEditor, ? extends JComponent> collectNotificationData(Project project, VirtualFile file);
}
