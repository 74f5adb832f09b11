// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

/** An action with an on/off state; performing it flips the state. */
public abstract class ToggleAction extends AnAction {
  protected ToggleAction() {
  }

  protected ToggleAction(String text) {
    super(text);
  }

  protected ToggleAction(java.util.function.Supplier<String> text, javax.swing.Icon icon) {
    super(text, icon);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    setSelected(e, !isSelected(e));
  }
}
