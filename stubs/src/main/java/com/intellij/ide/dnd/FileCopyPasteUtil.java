// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FileCopyPasteUtil {
  private FileCopyPasteUtil() {
  }

  public static boolean isFileListFlavorAvailable(DnDEvent event) {
    Object attached = event.getAttachedObject();
    return attached instanceof Transferable t && t.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
  }

  /** The files dragged in {@code attachedObject}; empty when it carries none. */
  public static List<File> getFileListFromAttachedObject(Object attachedObject) {
    if (!(attachedObject instanceof Transferable t) || !t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return List.of();
    try {
      List<File> files = new ArrayList<>();
      for (Object o : (List<?>)t.getTransferData(DataFlavor.javaFileListFlavor)) {
        if (o instanceof File f) files.add(f);
      }
      return files;
    }
    catch (UnsupportedFlavorException | IOException e) {
      return List.of();
    }
  }
}
