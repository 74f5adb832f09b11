// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

/** Work run after a project opens (registered as {@code postStartupActivity}). */
interface ProjectActivity {
  suspend fun execute(project: Project)
}
