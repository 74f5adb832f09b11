// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** Builds a question dialog and asks it (see {@link Messages}). */
public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
  protected final String title;
  protected final String message;
  protected Icon icon;

  protected MessageDialogBuilder(String title, String message) {
    this.title = title;
    this.message = message;
  }

  public static OkCancelDialogBuilder okCancel(String title, String message) {
    return new OkCancelDialogBuilder(title, message);
  }

  @SuppressWarnings("unchecked")
  public T icon(Icon icon) {
    this.icon = icon;
    return (T)this;
  }

  public static final class OkCancelDialogBuilder extends MessageDialogBuilder<OkCancelDialogBuilder> {
    private OkCancelDialogBuilder(String title, String message) {
      super(title, message);
    }

    /** True when the answer is OK (yes). */
    public boolean ask(Project project) {
      return Messages.showOkCancel(project, title, message, icon) == Messages.OK;
    }
  }
}
