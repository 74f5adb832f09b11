// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.PresentationFactory;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.ListPopup;
import java.awt.Component;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/** Popups of actions. */
public class PopupFactoryImpl {
  /** A popup listing a group's actions; choosing one runs it. */
  public static class ActionGroupPopup extends ListPopup {
    private final JPanel content;

    public ActionGroupPopup(String title, JBPopup parent, ActionGroup group, DataContext context, String place,
                            PresentationFactory presentationFactory, ActionPopupOptions options, Runnable disposeCallback) {
      // The title, parent popup, options and dispose callback are ignored in this stub, unlike the
      // platform's popup, which shows the title and runs the callback when it is disposed.
      this(new JPanel(), group, context, place, presentationFactory);
    }

    private ActionGroupPopup(JPanel content, ActionGroup group, DataContext context, String place, PresentationFactory presentations) {
      super(content);
      this.content = content;
      content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
      for (AnAction action : group.getChildren(null)) {
        JButton item = new JButton(presentations.getPresentation(action).getText());
        item.addActionListener(e -> {
          cancel();
          action.actionPerformed(AnActionEvent.createEvent(action, context, presentations.getPresentation(action), place, ActionUiKind.NONE, null));
        });
        content.add(item);
      }
    }

    /** Shows the popup under the component the data context belongs to ("contextComponent"). */
    public void showInBestPositionFor(DataContext context) {
      Object component = context.getData("contextComponent");
      if (component instanceof Component c) showUnderneathOf(c);
    }
  }
}
