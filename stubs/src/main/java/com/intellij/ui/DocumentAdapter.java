// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Reports every kind of change of a Swing document through {@link #textChanged}. */
public abstract class DocumentAdapter implements DocumentListener {
  protected abstract void textChanged(DocumentEvent e);

  @Override
  public void insertUpdate(DocumentEvent e) {
    textChanged(e);
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    textChanged(e);
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    textChanged(e);
  }
}
