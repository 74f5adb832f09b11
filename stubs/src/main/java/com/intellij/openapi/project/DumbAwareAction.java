// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;
import java.util.function.Supplier;

/**
 * An action that may run while indexes are being built; each constructor passes its arguments
 * straight to AnAction's.
 */
public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() {
  }

  protected DumbAwareAction(String text) {
    super(text);
  }

  protected DumbAwareAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected DumbAwareAction(Supplier<String> text) {
    super(text);
  }

  protected DumbAwareAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }

  protected DumbAwareAction(Supplier<String> text, Icon icon) {
    super(text, icon);
  }

  protected DumbAwareAction(Icon icon) {
    super(icon);
  }
}
