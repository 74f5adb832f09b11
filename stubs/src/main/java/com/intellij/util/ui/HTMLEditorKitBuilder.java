// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.ui;

import javax.swing.text.html.HTMLEditorKit;

public class HTMLEditorKitBuilder {
  public HTMLEditorKit build() {
    return new HTMLEditorKit();
  }
}
