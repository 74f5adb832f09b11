// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.util;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

/** Counts PSI changes of a project: every change reported through [incModificationCount] raises the count. */
@Service(Service.Level.PROJECT)
public class PsiModificationTracker {
  /** Dependency key of values cached until any PSI change. */
  public static final Object MODIFICATION_COUNT = new Object();

  private final java.util.concurrent.atomic.AtomicLong count = new java.util.concurrent.atomic.AtomicLong();

  public static PsiModificationTracker getInstance(Project project) {
    return project.getService(com.intellij.psi.impl.PsiModificationTrackerImpl.class);
  }

  public long getModificationCount() {
    return count.get();
  }

  public void incModificationCount() {
    count.incrementAndGet();
  }
}
