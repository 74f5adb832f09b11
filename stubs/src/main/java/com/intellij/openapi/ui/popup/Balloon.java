// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui.popup;

public interface Balloon {
  enum Position { below, above, atLeft, atRight }
}
