// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.dnd;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import javax.swing.JComponent;

/** Connects drop targets to Swing components through AWT drag and drop. */
public class DnDManager {
  private static final DnDManager INSTANCE = new DnDManager();

  public static DnDManager getInstance() {
    return INSTANCE;
  }

  public void registerTarget(DnDNativeTarget target, JComponent component) {
    // without a display there is nothing to drop onto (AWT refuses drop targets then)
    if (java.awt.GraphicsEnvironment.isHeadless()) return;
    new DropTarget(component, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
      @Override
      public void dragOver(DropTargetDragEvent e) {
        DnDEvent event = new DnDEvent(e.getTransferable());
        target.update(event);
        if (event.isDropPossible()) e.acceptDrag(DnDConstants.ACTION_COPY);
        else e.rejectDrag();
      }

      @Override
      public void drop(DropTargetDropEvent e) {
        DnDEvent event = new DnDEvent(e.getTransferable());
        target.update(event);
        if (!event.isDropPossible()) {
          e.rejectDrop();
          return;
        }
        e.acceptDrop(DnDConstants.ACTION_COPY);
        target.drop(event);
        e.dropComplete(true);
      }
    }, true);
  }
}
