// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util;

import javax.swing.Icon;

public interface Iconable {
  int ICON_FLAG_VISIBILITY = 0x0001;

  Icon getIcon(int flags);
}
