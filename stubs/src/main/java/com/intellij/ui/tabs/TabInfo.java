// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.tabs;

import javax.swing.JComponent;

/** One tab of a tab strip: its component, title and the component beside the title. */
public class TabInfo {
  private final JComponent component;
  private String text = "";
  private JComponent sideComponent;

  public TabInfo(JComponent component) {
    this.component = component;
  }

  public JComponent getComponent() {
    return component;
  }

  public TabInfo setText(String text) {
    this.text = text;
    return this;
  }

  public String getText() {
    return text;
  }

  public TabInfo setSideComponent(JComponent sideComponent) {
    this.sideComponent = sideComponent;
    return this;
  }

  public JComponent getSideComponent() {
    return sideComponent;
  }
}
