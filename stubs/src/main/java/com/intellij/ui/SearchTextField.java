// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/** A text field for search queries; the hint shows while it is empty. */
public class SearchTextField extends JPanel {
  private final TextFieldWithHint textEditor = new TextFieldWithHint();

  public SearchTextField(boolean historyEnabled) {
    super(new BorderLayout());
    add(textEditor, BorderLayout.CENTER);
  }

  public TextFieldWithHint getTextEditor() {
    return textEditor;
  }

  public String getText() {
    return textEditor.getText();
  }

  public void addDocumentListener(DocumentListener listener) {
    textEditor.getDocument().addDocumentListener(listener);
  }

  public static class TextFieldWithHint extends JTextField {
    private final StatusText emptyText = new StatusText();

    public StatusText getEmptyText() {
      return emptyText;
    }
  }

  /** The hint shown in an empty field. */
  public static class StatusText {
    private String text = "";

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }
  }
}
