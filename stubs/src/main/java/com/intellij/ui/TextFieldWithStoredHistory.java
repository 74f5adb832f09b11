// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.ui.ComboBox;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;

/** An editable combo box whose entries are kept in the IDE's properties under a name. */
public class TextFieldWithStoredHistory extends ComboBox<String> {
  private final String propertyName;
  private int historySize = 5;

  public TextFieldWithStoredHistory(String propertyName) {
    super(new DefaultComboBoxModel<>());
    this.propertyName = propertyName;
    setEditable(true);
    reset();
  }

  public String getText() {
    Object item = getEditor().getItem();
    return item == null ? "" : item.toString();
  }

  public void setText(String text) {
    getEditor().setItem(text);
  }

  public JTextField getTextEditor() {
    return (JTextField)getEditor().getEditorComponent();
  }

  /** Negative sizes keep every entry. */
  public int getHistorySize() {
    return historySize;
  }

  public void setHistorySize(int size) {
    historySize = size;
  }

  public void setTextAndAddToHistory(String text) {
    setText(text);
    addCurrentTextToHistory();
  }

  public void addCurrentTextToHistory() {
    String text = getText();
    if (text == null || text.isEmpty()) return;
    List<String> history = history();
    history.remove(text);
    history.add(0, text);
    if (historySize >= 0 && history.size() > historySize) history.subList(historySize, history.size()).clear();
    PropertiesComponent.getInstance().setValue(propertyName, String.join("\n", history));
    reset();
    setText(text);
  }

  /** Reloads the entries from the stored history. */
  public void reset() {
    String text = getText();
    DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>)getModel();
    model.removeAllElements();
    history().forEach(model::addElement);
    setText(text);
  }

  private List<String> history() {
    String stored = PropertiesComponent.getInstance().getValue(propertyName);
    List<String> history = new ArrayList<>();
    if (stored != null && !stored.isEmpty()) history.addAll(List.of(stored.split("\n")));
    return history;
  }
}
