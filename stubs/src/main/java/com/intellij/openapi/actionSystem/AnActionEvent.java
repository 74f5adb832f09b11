// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
  private final DataContext dataContext;
  private final Presentation presentation;
  private final String place;
  private final InputEvent inputEvent;

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place, InputEvent inputEvent) {
    this.dataContext = dataContext;
    this.presentation = presentation;
    this.place = place;
    this.inputEvent = inputEvent;
  }

  /**
   * This stub drops the uiKind argument, while the platform's event keeps it for getUiKind.
   */
  public static AnActionEvent createEvent(AnAction action, DataContext dataContext, Presentation presentation,
                                          String place, ActionUiKind uiKind, InputEvent event) {
    return new AnActionEvent(dataContext, presentation != null ? presentation : action.getTemplatePresentation().clone(),
                             place, event);
  }

  public static AnActionEvent createEvent(DataContext dataContext, Presentation presentation, String place,
                                          ActionUiKind uiKind, InputEvent event) {
    return new AnActionEvent(dataContext, presentation != null ? presentation : new Presentation(), place, event);
  }

  /** The scope of work the action starts: the project's, else the application's. */
  public kotlinx.coroutines.CoroutineScope getCoroutineScope() {
    Project project = getProject();
    Object container = project != null ? project : com.intellij.openapi.application.ApplicationManager.getApplication();
    return ((com.intellij.ide.host.ComponentContainer)container).getCoroutineScope();
  }

  public Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  public <T> T getData(DataKey<T> key) {
    return dataContext.getData(key);
  }

  public <T> T getRequiredData(DataKey<T> key) {
    T data = getData(key);
    if (data == null) throw new IllegalStateException("No " + key.getName() + " in the context");
    return data;
  }

  public DataContext getDataContext() {
    return dataContext;
  }

  public Presentation getPresentation() {
    return presentation;
  }

  public String getPlace() {
    return place;
  }

  public InputEvent getInputEvent() {
    return inputEvent;
  }
}
