// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuListener;

/** Shows an action group as the context menu of a component. */
public final class PopupHandler {
  private PopupHandler() {
  }

  public static MouseAdapter installPopupMenu(JComponent component, ActionGroup group, String place, PopupMenuListener menuListener) {
    MouseAdapter adapter = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        maybeShow(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        maybeShow(e);
      }

      private void maybeShow(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        JPopupMenu menu = new JPopupMenu();
        if (menuListener != null) menu.addPopupMenuListener(menuListener);
        // Takes the children without calling update, so each shows its template text and stays
        // enabled, and subgroups become plain items; the platform updates every action and opens
        // subgroups as submenus.
        for (AnAction action : group.getChildren(null)) {
          if (action instanceof Separator) {
            menu.addSeparator();
            continue;
          }
          JMenuItem item = new JMenuItem(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon());
          item.addActionListener(event -> ActionUtil.performAction(action, AnActionEvent.createEvent(
            action, DataManager.getInstance().getDataContext(component), null, place, ActionUiKind.POPUP, null)));
          menu.add(item);
        }
        menu.show(component, e.getX(), e.getY());
      }
    };
    component.addMouseListener(adapter);
    return adapter;
  }
}
