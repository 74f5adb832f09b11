// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.impl.DesktopLayout

/** The tool window manager with the project's layout of tool windows. */
@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
class ToolWindowManagerEx(project: Project) : ToolWindowManager(project) {
  @Volatile
  var layout: DesktopLayout = DesktopLayout()

  companion object {
    @JvmStatic
    fun getInstanceEx(project: Project): ToolWindowManagerEx = getInstance(project) as ToolWindowManagerEx
  }
}
