// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.ui.components.JBScrollPane;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

/** A table with add, remove and edit buttons above it. */
public class ToolbarDecorator {
  private final JTable table;
  private final Map<String, AnActionButtonRunnable> actions = new LinkedHashMap<>();
  private boolean upDown = true;

  private ToolbarDecorator(JTable table) {
    this.table = table;
  }

  public static ToolbarDecorator createDecorator(JTable table) {
    return new ToolbarDecorator(table);
  }

  public ToolbarDecorator disableUpDownActions() {
    upDown = false;
    return this;
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    actions.put("Add", action);
    return this;
  }

  private javax.swing.Icon addIcon;

  public ToolbarDecorator setAddIcon(javax.swing.Icon icon) {
    addIcon = icon;
    return this;
  }

  /** The add button of a panel made by {@link #createPanel()}, or null. */
  public static AnActionButton findAddButton(JComponent panel) {
    for (java.awt.Component child : panel.getComponents()) {
      if (child instanceof JButton button && "Add".equals(button.getName())) return (AnActionButton)button.getClientProperty(AnActionButton.class);
      if (child instanceof JPanel inner) {
        AnActionButton found = findAddButton(inner);
        if (found != null) return found;
      }
    }
    return null;
  }

  public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
    actions.put("Remove", action);
    return this;
  }

  public ToolbarDecorator setEditAction(AnActionButtonRunnable action) {
    actions.put("Edit", action);
    return this;
  }

  private final java.util.List<com.intellij.openapi.actionSystem.AnAction> extraActions = new java.util.ArrayList<>();

  /** An action of its own on the toolbar. */
  public ToolbarDecorator addExtraAction(com.intellij.openapi.actionSystem.AnAction action) {
    extraActions.add(action);
    return this;
  }

  public JPanel createPanel() {
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    for (Map.Entry<String, AnActionButtonRunnable> entry : actions.entrySet()) {
      JButton button = new JButton(entry.getKey());
      button.setName(entry.getKey());
      AnActionButton actionButton = new AnActionButton(button, entry.getValue());
      button.putClientProperty(AnActionButton.class, actionButton);
      if (entry.getKey().equals("Add") && addIcon != null) button.setIcon(addIcon);
      // These buttons show text and are always enabled, whereas the platform's toolbar shows icon
      // buttons and disables remove and move while no row is selected.
      button.addActionListener(e -> entry.getValue().run(actionButton));
      toolbar.add(button);
    }
    for (com.intellij.openapi.actionSystem.AnAction action : extraActions) {
      JButton button = new JButton(action.getTemplatePresentation().getText());
      button.addActionListener(e -> action.actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createEvent(
        action, com.intellij.openapi.actionSystem.DataContext.EMPTY_CONTEXT, null, "ToolbarDecorator", null, null)));
      toolbar.add(button);
    }
    if (upDown) {
      toolbar.add(moveButton("Up", -1));
      toolbar.add(moveButton("Down", 1));
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(new JBScrollPane(table), BorderLayout.CENTER);
    return panel;
  }

  /**
   * This stub moves rows only when the model is a DefaultTableModel, whereas the platform's
   * decorator moves rows through the model's EditableModel interface.
   */
  private JComponent moveButton(String name, int delta) {
    JButton button = new JButton(name);
    button.setName(name);
    button.addActionListener(e -> {
      int row = table.getSelectedRow();
      if (row >= 0 && row + delta >= 0 && row + delta < table.getRowCount() && table.getModel() instanceof javax.swing.table.DefaultTableModel model) {
        model.moveRow(row, row, row + delta);
        table.setRowSelectionInterval(row + delta, row + delta);
      }
    });
    return button;
  }
}
