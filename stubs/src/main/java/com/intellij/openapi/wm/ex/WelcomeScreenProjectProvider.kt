// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

/** Tells the hidden project behind the welcome screen from real ones; the stand-in host opens only real projects. */
object WelcomeScreenProjectProvider {
  private val WELCOME_SCREEN_PROJECT = Key.create<Boolean>("welcome screen project")

  @JvmStatic
  fun isWelcomeScreenProject(project: Project): Boolean = project.getUserData(WELCOME_SCREEN_PROJECT) == true
}
