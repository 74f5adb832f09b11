// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.ShortcutSet;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

/** Shortcut texts. */
public final class KeymapUtil {
  private KeymapUtil() {
  }

  /** The first keystroke of [shortcuts] as text, e.g. "Alt+Insert"; empty when there is none. */
  public static String getFirstKeyboardShortcutText(ShortcutSet shortcuts) {
    KeyStroke[] strokes = shortcuts.getKeyStrokes();
    if (strokes.length == 0) return "";
    String modifiers = InputEvent.getModifiersExText(strokes[0].getModifiers());
    String key = KeyEvent.getKeyText(strokes[0].getKeyCode());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }
}
