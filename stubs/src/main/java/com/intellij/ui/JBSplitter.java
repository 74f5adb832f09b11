// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Two components side by side (or stacked when {@code vertical}) with a draggable divider, placed at the proportion
 * once the splitter has a size; growing and shrinking keep that proportion.
 */
public class JBSplitter extends JPanel {
  private final JSplitPane splitPane;
  private final float proportion;
  private boolean proportionPlaced;
  private JComponent firstComponent;
  private JComponent secondComponent;

  public JBSplitter(boolean vertical, float proportion) {
    super(new BorderLayout());
    splitPane = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    this.proportion = proportion;
    splitPane.setResizeWeight(proportion);
    splitPane.setLeftComponent(null);
    splitPane.setRightComponent(null);
    add(splitPane, BorderLayout.CENTER);
  }

  @Override
  public void doLayout() {
    super.doLayout();
    if (!proportionPlaced && splitPane.getWidth() > 0 && splitPane.getHeight() > 0) {
      proportionPlaced = true;
      splitPane.setDividerLocation((double)proportion);
    }
  }

  public JComponent getFirstComponent() {
    return firstComponent;
  }

  public void setFirstComponent(JComponent component) {
    firstComponent = component;
    splitPane.setLeftComponent(component);
  }

  public JComponent getSecondComponent() {
    return secondComponent;
  }

  public void setSecondComponent(JComponent component) {
    secondComponent = component;
    splitPane.setRightComponent(component);
  }

  public int getDividerWidth() {
    return splitPane.getDividerSize();
  }

  public void setDividerWidth(int width) {
    splitPane.setDividerSize(width);
  }

  /** The divider between the two components. */
  public java.awt.Component getDivider() {
    return ((javax.swing.plaf.basic.BasicSplitPaneUI)splitPane.getUI()).getDivider();
  }
}
