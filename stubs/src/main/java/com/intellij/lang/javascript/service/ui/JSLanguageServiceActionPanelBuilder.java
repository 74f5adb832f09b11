// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.service.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** The vertical action bar of a language service tool window tab. */
public final class JSLanguageServiceActionPanelBuilder {
  private JSLanguageServiceActionPanelBuilder() {
  }

  public static JComponent createToolPanel(String helpId, Object service, Object toolWindow, AnAction[] actions, Object extra) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (AnAction action : actions) {
      JButton button = new JButton(action.getTemplatePresentation().getIcon());
      button.setToolTipText(action.getTemplatePresentation().getText());
      panel.add(button);
    }
    return panel;
  }
}
