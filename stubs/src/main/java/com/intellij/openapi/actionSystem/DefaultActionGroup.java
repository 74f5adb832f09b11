// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> actions = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction... actions) {
    this.actions.addAll(List.of(actions));
  }

  public DefaultActionGroup(String name, boolean popup) {
    super(name, popup);
  }

  public DefaultActionGroup(Collection<? extends AnAction> actions) {
    this.actions.addAll(actions);
  }

  /**
   * Appends with no check, while the platform's group reports an error when the same action is
   * added twice.
   */
  public void add(AnAction action) {
    actions.add(action);
  }

  public void addAll(AnAction... actions) {
    this.actions.addAll(List.of(actions));
  }

  public void addAll(Collection<? extends AnAction> actions) {
    this.actions.addAll(actions);
  }

  public void addSeparator() {
    actions.add(Separator.getInstance());
  }

  public void removeAll() {
    actions.clear();
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return actions.toArray(AnAction.EMPTY_ARRAY);
  }
}
