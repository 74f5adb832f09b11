// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;

/**
 * This stub makes Content a concrete class, whereas in the platform Content is an interface and
 * ContentImpl implements it.
 */
public class Content extends UserDataHolderBase implements Disposable {
  private JComponent component;
  private JComponent preferredFocusableComponent;
  private String displayName;
  private boolean closeable = true;
  private Disposable disposer;

  public Content(JComponent component, String displayName) {
    this.component = component;
    this.displayName = displayName;
  }

  public JComponent getComponent() {
    return component;
  }

  public void setComponent(JComponent component) {
    this.component = component;
  }

  public JComponent getPreferredFocusableComponent() {
    return preferredFocusableComponent;
  }

  public void setPreferredFocusableComponent(JComponent component) {
    this.preferredFocusableComponent = component;
  }

  @Override
  public void dispose() {
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getTabName() {
    return displayName;
  }

  public boolean isCloseable() {
    return closeable;
  }

  public void setCloseable(boolean closeable) {
    this.closeable = closeable;
  }

  public void setDisposer(Disposable disposer) {
    this.disposer = disposer;
  }

  public Disposable getDisposer() {
    return disposer;
  }

  /** Disposes what was handed to {@link #setDisposer}. */
  public void release() {
    if (disposer != null) Disposer.dispose(disposer);
    Disposer.dispose(this);
  }
}
