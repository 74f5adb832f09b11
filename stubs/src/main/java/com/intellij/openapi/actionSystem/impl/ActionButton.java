// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Dimension;
import java.util.function.Supplier;
import javax.swing.JButton;

/** A toolbar button that performs its action when clicked. */
public class ActionButton extends JButton {
  private final AnAction anAction;

  public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize,
                      Supplier<DataContext> dataContext) {
    super(presentation.getText(), presentation.getIcon());
    this.anAction = action;
    setMinimumSize(minimumSize);
    getAccessibleContext().setAccessibleName(presentation.getText());
    // Clicks pass no input event to the action in this stub, while the platform's button passes
    // the mouse event that triggered it.
    addActionListener(e -> {
      AnActionEvent event = new AnActionEvent(dataContext.get(), presentation, place, null);
      action.update(event);
      if (event.getPresentation().isEnabled()) action.actionPerformed(event);
    });
  }

  public AnAction getAnAction() {
    return anAction;
  }
}
