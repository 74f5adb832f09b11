// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A tool window's content, visibility and titles; plain show passes a null callback.
 */
public interface ToolWindow {
  String getId();

  Project getProject();

  ContentManager getContentManager();

  JComponent getComponent();

  Disposable getDisposable();

  boolean isVisible();

  default void show() {
    show(null);
  }

  void show(Runnable runnable);

  void hide(Runnable runnable);

  void activate(Runnable runnable);

  boolean isAvailable();

  void setAvailable(boolean available);

  void setTitle(String title);

  void setStripeTitle(String title);

  void setIcon(Icon icon);
}
