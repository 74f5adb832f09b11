package com.selradex.project

import com.intellij.openapi.project.Project

/**
 * The Go project setup (SDK and modules detection) a project goes through once it is opened.
 */
object GoProjectLifecycle {
  /**
   * Runs [action] once the Go setup of [project] is finished. The project's SDK and modules are read when first asked
   * for, so there is no setup left to wait for once the project is open: [action] runs at once on the calling thread;
   * a disposed project runs nothing.
   */
  @JvmStatic
  fun runWhenProjectSetupFinished(project: Project, action: Runnable) {
    if (!project.isDisposed) action.run()
  }
}
