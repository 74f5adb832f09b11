// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** A settings form: its component, and moving values between the form and the settings. */
public interface UnnamedConfigurable {
  JComponent createComponent();

  boolean isModified();

  void apply() throws ConfigurationException;

  default void reset() {
  }

  default void disposeUIResources() {
  }
}
