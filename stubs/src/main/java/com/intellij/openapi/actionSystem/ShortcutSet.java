// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

/** The keystrokes that run an action. */
public interface ShortcutSet {
  KeyStroke[] getKeyStrokes();
}
