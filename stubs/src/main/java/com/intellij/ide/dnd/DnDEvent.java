// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.dnd;

import java.awt.datatransfer.Transferable;
import javax.swing.JComponent;

/** A drag over or a drop on a registered target, carrying what is dragged. */
public class DnDEvent {
  public enum DropTargetHighlightingType { RECTANGLE, FILLED_RECTANGLE, TEXT }

  private final Transferable attachedObject;
  private boolean dropPossible;
  private JComponent highlighted;

  public DnDEvent(Transferable attachedObject) {
    this.attachedObject = attachedObject;
  }

  public Transferable getAttachedObject() {
    return attachedObject;
  }

  public boolean isDropPossible() {
    return dropPossible;
  }

  public void setDropPossible(boolean possible) {
    dropPossible = possible;
  }

  /** Marks {@code component} as where the drop would land. */
  public void setHighlighting(JComponent component, DropTargetHighlightingType type) {
    highlighted = component;
  }

  public JComponent getHighlighted() {
    return highlighted;
  }
}
