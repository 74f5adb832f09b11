// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/** The clipboard: the system's, or one held in memory where there is no display. */
public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private Transferable contents;

  public static CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(Transferable content) {
    contents = content;
    if (!GraphicsEnvironment.isHeadless()) Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
  }

  @SuppressWarnings("unchecked")
  public <T> T getContents(DataFlavor flavor) {
    try {
      Transferable current = GraphicsEnvironment.isHeadless() ? contents : Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      return current != null && current.isDataFlavorSupported(flavor) ? (T)current.getTransferData(flavor) : null;
    }
    catch (Exception e) {
      return null;
    }
  }
}
