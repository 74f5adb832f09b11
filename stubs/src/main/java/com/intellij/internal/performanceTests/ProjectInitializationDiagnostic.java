// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.internal.performanceTests;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/** Times the activities of a project's opening; the times go to the debug log. */
public final class ProjectInitializationDiagnostic {
  private static final Logger LOG = Logger.getInstance(ProjectInitializationDiagnostic.class);

  public static ActivityTracker registerTracker(Project project, String name) {
    long start = System.nanoTime();
    return () -> LOG.debug(name + " finished in " + (System.nanoTime() - start) / 1_000_000 + " ms");
  }

  public interface ActivityTracker {
    void activityFinished();
  }
}
