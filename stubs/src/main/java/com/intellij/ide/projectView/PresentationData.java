// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.projectView;

import javax.swing.Icon;

/** How a node or tab is shown: its text and icon. */
public class PresentationData {
  private String presentableText;
  private Icon icon;

  public String getPresentableText() {
    return presentableText;
  }

  public void setPresentableText(String presentableText) {
    this.presentableText = presentableText;
  }

  public Icon getIcon() {
    return icon;
  }

  public Icon getIcon(boolean open) {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }
}
