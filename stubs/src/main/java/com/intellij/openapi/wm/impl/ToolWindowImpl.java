// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.impl.ContentManagerImpl;

import javax.swing.Icon;
import javax.swing.JComponent;

/** A tool window whose contents the host's start shows in a frame; showing it is announced on the project's bus. */
public class ToolWindowImpl implements ToolWindow {
  private final String id;
  private final Project project;
  private final ContentManagerImpl contentManager;
  private final Disposable disposable = Disposer.newDisposable("tool window");
  private boolean visible;
  private boolean available = true;
  private String title;
  private String stripeTitle;
  private Icon icon;

  public ToolWindowImpl(String id, Project project) {
    this.id = id;
    this.project = project;
    contentManager = new ContentManagerImpl();
    Disposer.register(project, disposable);
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public ContentManager getContentManager() {
    return contentManager;
  }

  @Override
  public JComponent getComponent() {
    return contentManager.getComponent();
  }

  @Override
  public Disposable getDisposable() {
    return disposable;
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  @Override
  public void show(Runnable runnable) {
    boolean shown = !visible;
    visible = true;
    if (shown) project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC).toolWindowShown(this);
    if (runnable != null) runnable.run();
  }

  @Override
  public void hide(Runnable runnable) {
    visible = false;
    if (runnable != null) runnable.run();
  }

  @Override
  public void activate(Runnable runnable) {
    // Only shows the window here; the platform's activate also makes it the active tool window and
    // moves focus into it.
    show(runnable);
  }

  @Override
  public boolean isAvailable() {
    return available;
  }

  @Override
  public void setAvailable(boolean available) {
    this.available = available;
  }

  @Override
  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public void setStripeTitle(String title) {
    stripeTitle = title;
  }

  public String getStripeTitle() {
    return stripeTitle;
  }

  @Override
  public void setIcon(Icon icon) {
    this.icon = icon;
  }
}
