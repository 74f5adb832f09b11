// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.components;

import javax.swing.text.JTextComponent;

/** The hint text of an empty text field. */
public final class TextComponentEmptyText {
  public static final String STATUS_VISIBLE_FUNCTION = "TextComponentEmptyText.statusVisibleFunction";

  private TextComponentEmptyText() {
  }

  /** Shows the hint only while the field is empty. */
  public static void setupPlaceholderVisibility(JTextComponent editor) {
    editor.putClientProperty(STATUS_VISIBLE_FUNCTION, (java.util.function.Predicate<JTextComponent>)c -> c.getText().isEmpty());
  }
}
