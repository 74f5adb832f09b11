// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

/** Why an entered value is refused, and the component that holds it. */
public class ValidationInfo {
  public final String message;
  public final JComponent component;

  public ValidationInfo(String message, JComponent component) {
    this.message = message;
    this.component = component;
  }

  public ValidationInfo(String message) {
    this(message, null);
  }
}
