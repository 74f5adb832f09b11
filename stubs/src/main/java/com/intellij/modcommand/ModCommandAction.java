// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.modcommand;

public interface ModCommandAction {
  String getFamilyName();

  /** What the action does in [context]; an action that does not say refuses. */
  default ModCommand perform(ActionContext context) {
    throw new UnsupportedOperationException(getClass().getName() + " does not perform");
  }
}
