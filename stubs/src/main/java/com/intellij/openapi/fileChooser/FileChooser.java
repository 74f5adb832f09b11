// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JFileChooser;

/** Asks the user for files with Swing's chooser. */
public final class FileChooser {
  private FileChooser() {
  }

  /** The files the user chose with Swing's chooser; none when cancelled. */
  public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    JFileChooser chooser = new JFileChooser(toSelect == null ? null : toSelect.getPath());
    chooser.setDialogTitle(descriptor.getTitle());
    // Several files can always be picked and folders never; the platform's chooser follows the
    // descriptor in both.
    chooser.setMultiSelectionEnabled(true);
    chooser.setFileHidingEnabled(!descriptor.isShowHiddenFiles());
    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return VirtualFile.EMPTY_ARRAY;
    List<VirtualFile> chosen = new java.util.ArrayList<>();
    for (File file : chooser.getSelectedFiles()) {
      VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(file);
      if (vf != null) chosen.add(vf);
    }
    return chosen.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public static void chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect,
                                 Consumer<? super List<VirtualFile>> callback) {
    JFileChooser chooser = new JFileChooser(toSelect == null ? null : toSelect.getPath());
    chooser.setDialogTitle(descriptor.getTitle());
    chooser.setFileSelectionMode(descriptor.isChooseFiles() && descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES
                                 : descriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
    // One file at most reaches the callback, whereas the platform passes all chosen files.
    File file = chooser.getSelectedFile();
    VirtualFile chosen = LocalFileSystem.getInstance().findFileByIoFile(file);
    if (chosen != null) callback.accept(List.of(chosen));
  }
}
