// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.actions;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.Icon;
import java.util.function.Supplier;

/** An action on the run configuration of the place it is invoked at (e.g. a run line marker). */
public abstract class BaseRunConfigurationAction extends AnAction {
  protected BaseRunConfigurationAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }

  @Override
  public void update(AnActionEvent e) {
    updatePresentation(e.getPresentation(), getTemplateText(), ConfigurationContext.getFromContext(e.getDataContext(), e.getPlace()));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    ConfigurationContext context = ConfigurationContext.getFromContext(e.getDataContext(), e.getPlace());
    if (context != null && context.getConfiguration() != null) perform(context.getConfiguration(), context);
  }

  protected abstract void perform(RunnerAndConfigurationSettings configuration, ConfigurationContext context);

  protected abstract void updatePresentation(Presentation presentation, String actionText, ConfigurationContext context);
}
