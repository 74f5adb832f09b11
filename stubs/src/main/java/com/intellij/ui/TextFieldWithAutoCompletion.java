// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A one-line text field offering the provider's items. The stand-in host has no code editor, so the text lives in
 * a Swing field mirrored into a {@link Document}, and editor settings providers never run.
 */
public class TextFieldWithAutoCompletion<T> extends JPanel {
  private final JTextField field;
  private final TextFieldWithAutoCompletionListProvider<T> provider;
  private final Document document;
  private final Map<DocumentListener, javax.swing.event.DocumentListener> listeners = new IdentityHashMap<>();
  private final List<EditorSettingsProvider> settingsProviders = new ArrayList<>();

  public TextFieldWithAutoCompletion(Project project, TextFieldWithAutoCompletionListProvider<T> provider,
                                     boolean showCompletionHint, String text) {
    super(new BorderLayout());
    this.provider = provider;
    this.field = new JTextField(text == null ? "" : text);
    this.document = new DocumentImpl(field.getText());
    add(field, BorderLayout.CENTER);
  }

  public String getText() {
    return field.getText();
  }

  public void setText(String text) {
    field.setText(text);
  }

  public Document getDocument() {
    return document;
  }

  public TextFieldWithAutoCompletionListProvider<T> getProvider() {
    return provider;
  }

  public void addDocumentListener(DocumentListener listener) {
    javax.swing.event.DocumentListener swingListener = new DocumentAdapter() {
      @Override
      protected void textChanged(javax.swing.event.DocumentEvent e) {
        String old = document.getText();
        document.setText(field.getText());
        listener.documentChanged(new DocumentEvent(document, 0, old, field.getText()));
      }
    };
    listeners.put(listener, swingListener);
    field.getDocument().addDocumentListener(swingListener);
  }

  public void removeDocumentListener(DocumentListener listener) {
    javax.swing.event.DocumentListener swingListener = listeners.remove(listener);
    if (swingListener != null) field.getDocument().removeDocumentListener(swingListener);
  }

  /** Runs when the field's code editor is created; the stand-in host creates none. */
  public void addSettingsProvider(EditorSettingsProvider provider) {
    settingsProviders.add(provider);
  }

  public interface EditorSettingsProvider {
    void customizeSettings(EditorEx editor);
  }
}
