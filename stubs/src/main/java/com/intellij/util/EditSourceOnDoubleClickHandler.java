// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.pom.Navigatable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTree;

/** Navigates to the selected node's source on double click. */
public final class EditSourceOnDoubleClickHandler {
  private EditSourceOnDoubleClickHandler() {
  }

  public static void install(JTree tree) {
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) return;
        Navigatable navigatable = DataManager.getInstance().getDataContext(tree).getData(CommonDataKeys.NAVIGATABLE);
        if (navigatable != null && navigatable.canNavigate()) navigatable.navigate(true);
      }
    });
  }
}
