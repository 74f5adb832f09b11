// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A tooltip with a title: shown in a small window near the mouse once it rests on the component for a moment, moved
 * with the mouse while shown. Without a screen nothing is shown.
 */
public class HelpTooltip {
  private static final int SHOW_DELAY_MS = 600;
  private static final int OFFSET = 12;

  /** Drives the tooltip: enter schedules the show, move repositions it, exit cancels a pending show. */
  protected MouseAdapter myMouseListener;
  private String title = "";
  private Timer pendingShow;
  private Point lastPoint;
  private JWindow popup;

  public HelpTooltip setPlainTextTitle(String title) {
    this.title = title;
    return this;
  }

  protected void createMouseListeners() {
    myMouseListener = new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        lastPoint = screenPoint(e);
        scheduleShow();
      }

      @Override
      public void mouseMoved(MouseEvent e) {
        lastPoint = screenPoint(e);
        if (popup != null) popup.setLocation(lastPoint.x + OFFSET, lastPoint.y + OFFSET);
        else if (pendingShow == null) scheduleShow();
      }

      @Override
      public void mouseExited(MouseEvent e) {
        cancelPendingShow();
      }
    };
  }

  /** Hides the shown tooltip and drops a pending show. */
  protected void hidePopup(boolean force) {
    cancelPendingShow();
    if (popup != null) popup.dispose();
    popup = null;
  }

  private static Point screenPoint(MouseEvent e) {
    return e.getComponent() != null && e.getComponent().isShowing() ? e.getLocationOnScreen() : e.getPoint();
  }

  private void scheduleShow() {
    cancelPendingShow();
    pendingShow = new Timer(SHOW_DELAY_MS, e -> show());
    pendingShow.setRepeats(false);
    pendingShow.start();
  }

  private void cancelPendingShow() {
    if (pendingShow != null) pendingShow.stop();
    pendingShow = null;
  }

  private void show() {
    pendingShow = null;
    if (GraphicsEnvironment.isHeadless() || lastPoint == null) return;
    if (popup == null) {
      popup = new JWindow();
      popup.add(new JLabel(title));
      popup.pack();
    }
    popup.setLocation(lastPoint.x + OFFSET, lastPoint.y + OFFSET);
    popup.setVisible(true);
  }
}
