// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  private boolean popup;

  protected ActionGroup() {
  }

  protected ActionGroup(String text, boolean popup) {
    super(text);
    this.popup = popup;
  }

  public abstract AnAction[] getChildren(AnActionEvent e);

  public boolean isPopup() {
    return popup;
  }

  public void setPopup(boolean popup) {
    this.popup = popup;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
