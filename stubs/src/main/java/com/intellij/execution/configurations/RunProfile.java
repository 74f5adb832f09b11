// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.configurations;

import javax.swing.Icon;

/** Something that can be run. */
public interface RunProfile {
  String getName();

  default Icon getIcon() {
    return null;
  }
}
