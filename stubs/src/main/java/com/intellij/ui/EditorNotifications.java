// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.ide.host.PluginDescriptors;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;
import javax.swing.JComponent;

/** Recomputes the banners of open editors from the registered providers. */
@Service(Service.Level.PROJECT)
public final class EditorNotifications {
  private final Project project;
  private final Map<FileEditor, List<JComponent>> banners = new WeakHashMap<>();

  public EditorNotifications(Project project) {
    this.project = project;
  }

  public static EditorNotifications getInstance(Project project) {
    return project.getService(EditorNotifications.class);
  }

  public void updateAllNotifications() {
    for (FileEditor editor : FileEditorManager.getInstance(project).getAllEditors()) {
      if (editor.getFile() != null) updateNotifications(editor.getFile());
    }
  }

  /**
   * Computes the banners at once on the calling thread and only stores them in the map; the
   * platform computes them in the background and adds them to the editor's component.
   */
  public void updateNotifications(VirtualFile file) {
    List<Object> providers = PluginDescriptors.INSTANCE.extensions("com.intellij.editorNotificationProvider");
    for (FileEditor editor : FileEditorManager.getInstance(project).getAllEditors()) {
      if (!file.equals(editor.getFile())) continue;
      List<JComponent> shown = new ArrayList<>();
      for (Object provider : providers) {
        Function<? super FileEditor, ? extends JComponent> data =
          ((EditorNotificationProvider)provider).collectNotificationData(project, file);
        JComponent banner = data == null ? null : data.apply(editor);
        if (banner != null) shown.add(banner);
      }
      synchronized (banners) {
        banners.put(editor, shown);
      }
    }
  }

  /** The banners last computed for {@code editor}. */
  public List<JComponent> getNotifications(FileEditor editor) {
    synchronized (banners) {
      return banners.getOrDefault(editor, List.of());
    }
  }
}
