// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public interface FileType {
  String getName();

  default String getDescription() {
    return getName();
  }

  default String getDefaultExtension() {
    return "";
  }

  default Icon getIcon() {
    return null;
  }

  default boolean isBinary() {
    return false;
  }
}
