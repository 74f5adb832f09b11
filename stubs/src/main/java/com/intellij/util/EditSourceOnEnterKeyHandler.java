// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.pom.Navigatable;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JTree;

/** Navigates to the selected node's source on Enter. */
public final class EditSourceOnEnterKeyHandler {
  private EditSourceOnEnterKeyHandler() {
  }

  public static void install(JTree tree) {
    tree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) return;
        Navigatable navigatable = DataManager.getInstance().getDataContext(tree).getData(CommonDataKeys.NAVIGATABLE);
        if (navigatable != null && navigatable.canNavigate()) navigatable.navigate(true);
      }
    });
  }
}
