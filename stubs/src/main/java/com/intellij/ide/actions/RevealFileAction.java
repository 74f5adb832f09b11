// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.actions;

import com.intellij.openapi.diagnostic.Logger;
import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Shows a file in the system's file manager. */
public final class RevealFileAction {
  private static final Logger LOG = Logger.getInstance(RevealFileAction.class);

  private RevealFileAction() {
  }

  public static String getFileManagerName() {
    return "File Manager";
  }

  /** Opens the folder holding [file]; nothing happens where the desktop cannot open folders. */
  public static void openFile(Path file) {
    Path dir = Files.isDirectory(file) ? file : file.getParent();
    if (dir == null || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) return;
    try {
      Desktop.getDesktop().open(dir.toFile());
    }
    catch (IOException e) {
      LOG.warn("Cannot open " + dir, e);
    }
  }
}
