// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.profile.codeInspection.ui;

import javax.swing.JEditorPane;

/** Shows an inspection's HTML description. */
public class DescriptionEditorPane extends JEditorPane {
  public DescriptionEditorPane() {
    super("text/html", "");
    setEditable(false);
  }
}
