// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.options;

/** A named page of the settings dialog. */
public interface Configurable extends UnnamedConfigurable {
  String getDisplayName();
}
