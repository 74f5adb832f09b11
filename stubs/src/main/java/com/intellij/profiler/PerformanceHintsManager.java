// Stand-in for the host IDE profiler: only the members this project calls.
package com.intellij.profiler;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManagerEvent;

import javax.swing.JComponent;

/** Shows editor hints for the profiler dump selected in the profiler tool window: it follows that selection. */
@Service(Service.Level.PROJECT)
public final class PerformanceHintsManager {
  private volatile JComponent selectedDump;

  public PerformanceHintsManager(Project project) {
  }

  public static PerformanceHintsManager getInstance(Project project) {
    return project.getService(PerformanceHintsManager.class);
  }

  /** A tab showing {@code component} was selected ({@code add}) or left ({@code remove}). */
  public void onProfilerDumpSelectionChange(JComponent component, ContentManagerEvent.ContentOperation operation) {
    if (operation == ContentManagerEvent.ContentOperation.add) selectedDump = component;
    else if (operation == ContentManagerEvent.ContentOperation.remove && selectedDump == component) selectedDump = null;
  }

  /** The component of the selected dump; null when none is selected. */
  public JComponent getSelectedDump() {
    return selectedDump;
  }
}
