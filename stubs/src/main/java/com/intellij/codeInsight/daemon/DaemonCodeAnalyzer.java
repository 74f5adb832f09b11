// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

/** Re-runs the highlighting of files; the stand-in host has no highlighting passes and keeps the requests. */
@Service(Service.Level.PROJECT)
public final class DaemonCodeAnalyzer {
  private final List<PsiFile> restarted = new ArrayList<>();

  public DaemonCodeAnalyzer(Project project) {
  }

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return project.getService(DaemonCodeAnalyzer.class);
  }

  public synchronized void restart(PsiFile file, Object reason) {
    restarted.add(file);
  }

  /** Restarts highlighting of every file; the reason names who asks. */
  public synchronized void restart(Object reason) {
    restart();
  }

  public synchronized void restart() {
    restarted.clear();
  }

}
