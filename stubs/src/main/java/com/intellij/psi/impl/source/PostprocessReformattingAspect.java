// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;

/** Postponed reformatting; the stand-in host postpones none, so there is nothing to disable. */
public class PostprocessReformattingAspect {
  private static final PostprocessReformattingAspect INSTANCE = new PostprocessReformattingAspect();

  public static PostprocessReformattingAspect getInstance(Project project) {
    return INSTANCE;
  }

  public void disablePostprocessFormattingInside(Runnable runnable) {
    runnable.run();
  }
}
