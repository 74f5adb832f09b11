// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBTextField;
import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A text field with a button that opens a file chooser and puts the chosen path into the field. */
public class TextFieldWithBrowseButton extends JPanel {
  private final JBTextField textField;
  private final JButton button = new JButton("...");

  public TextFieldWithBrowseButton() {
    this(null, null);
  }

  public TextFieldWithBrowseButton(JTextField field, Disposable parent) {
    super(new BorderLayout());
    textField = field instanceof JBTextField jb ? jb : new JBTextField();
    add(textField, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
  }

  public JTextField getTextField() {
    return textField;
  }

  public JButton getButton() {
    return button;
  }

  public String getText() {
    return textField.getText();
  }

  public void setText(String text) {
    textField.setText(text);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    textField.setEnabled(enabled);
    button.setEnabled(enabled);
  }

  /** The button lets the user choose with [descriptor]; the choice's path goes into the field. */
  public void addBrowseFolderListener(Project project, FileChooserDescriptor descriptor) {
    button.addActionListener(e -> FileChooser.chooseFiles(descriptor, project, null, files -> {
      if (!files.isEmpty()) setText(files.get(0).getPath());
    }));
  }
}
