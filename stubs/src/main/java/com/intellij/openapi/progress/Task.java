// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;

/** Work run with a progress indicator; [queue] runs it on a background thread. */
public abstract class Task {
  protected final Project myProject;
  private String title;
  private final boolean canBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    myProject = project;
    this.title = title;
    this.canBeCancelled = canBeCancelled;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  public void onThrowable(Throwable error) {
  }

  public void onFinished() {
  }

  public Project getProject() {
    return myProject;
  }

  public String getTitle() {
    return title;
  }

  public Task setTitle(String title) {
    this.title = title;
    return this;
  }

  public boolean isCancellable() {
    return canBeCancelled;
  }

  /** Runs the task with [indicator] on this thread, then the callback its ending calls for, then onFinished. */
  public void runWith(ProgressIndicator indicator) {
    try {
      run(indicator);
      if (indicator.isCanceled()) onCancel();
      else onSuccess();
    }
    catch (ProcessCanceledException e) {
      onCancel();
    }
    catch (Throwable t) {
      onThrowable(t);
    }
    finally {
      onFinished();
    }
  }

  /** Whether the task may run without the UI in headless mode. */
  public boolean isHeadless() {
    return true;
  }

  public void queue() {
    Thread thread = new Thread(() -> runWith(new ProgressIndicatorBase()), "task: " + title);
    thread.setDaemon(true);
    thread.start();
  }

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    protected Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption backgroundOption) {
      this(project, title, canBeCancelled);
    }

    protected Backgroundable(Project project, String title) {
      this(project, title, true);
    }

    public boolean shouldStartInBackground() {
      return true;
    }

    /** Whether the task runs modally when it is not started in the background. */
    public boolean isConditionalModal() {
      return false;
    }
  }
}
