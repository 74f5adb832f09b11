// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;

import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public <T> IPopupChooserBuilder<T> createPopupChooserBuilder(List<? extends T> items) {
    return new IPopupChooserBuilder<>(items);
  }

  /** A popup with one entry per action of {@code group}; toggle actions show their state. */
  public ListPopup createActionGroupPopup(String title, ActionGroup group, DataContext dataContext,
                                          ActionSelectionAid aid, boolean showDisabledActions) {
    // Here the title and the aid are ignored, while the platform shows the title and uses the
    // chosen selection aid.
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    ListPopup popup = new ListPopup(panel);
    for (AnAction action : group.getChildren(null)) {
      if (action instanceof Separator) {
        panel.add(new JSeparator());
        continue;
      }
      AnActionEvent event = new AnActionEvent(dataContext, action.getTemplatePresentation().clone(), "popup", null);
      action.update(event);
      JMenuItem item = action instanceof ToggleAction toggle
                       ? new javax.swing.JCheckBoxMenuItem(event.getPresentation().getText(), toggle.isSelected(event))
                       : new JMenuItem(event.getPresentation().getText());
      // With showDisabledActions, a disabled action is clickable here, while the platform shows it
      // greyed out and hides it otherwise.
      item.setEnabled(event.getPresentation().isEnabled() || showDisabledActions);
      item.addActionListener(e -> {
        popup.cancel();
        action.actionPerformed(event);
      });
      panel.add(item);
    }
    return popup;
  }
}
