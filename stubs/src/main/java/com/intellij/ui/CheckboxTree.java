// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/** A check box tree with its renderer: a check box and the text the renderer's customization appends. */
public class CheckboxTree extends CheckboxTreeBase {
  public CheckboxTree(CheckboxTreeCellRenderer renderer, CheckedTreeNode root, CheckPolicy policy) {
    super(root, policy);
    setCellRenderer(renderer);
  }

  public abstract static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private final JCheckBox checkbox = new JCheckBox();
    private final ColoredTreeCellRenderer textRenderer = new ColoredTreeCellRenderer() {
      @Override
      public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      }
    };

    protected CheckboxTreeCellRenderer() {
      super(new BorderLayout());
      add(checkbox, BorderLayout.WEST);
      add(textRenderer, BorderLayout.CENTER);
    }

    public ColoredTreeCellRenderer getTextRenderer() {
      return textRenderer;
    }

    public abstract void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      textRenderer.clear();
      if (value instanceof CheckedTreeNode node) {
        checkbox.setSelected(node.isChecked());
        checkbox.setEnabled(node.isEnabled());
      }
      // Text that customizeRenderer appends to getTextRenderer() never reaches that label in this
      // stub, since its getTreeCellRendererComponent is not called; the platform's renderer paints
      // appended fragments directly.
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }
  }
}
