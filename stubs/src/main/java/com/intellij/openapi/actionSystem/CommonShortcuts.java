// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

/** Shortcuts shared by many actions. */
public final class CommonShortcuts {
  private CommonShortcuts() {
  }

  /** Alt+Insert. */
  public static ShortcutSet getNew() {
    return () -> new KeyStroke[]{KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.ALT_DOWN_MASK)};
  }
}
