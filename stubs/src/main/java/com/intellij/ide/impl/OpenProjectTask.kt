// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project

/** How to open a project: which one to close first. */
class OpenProjectTask(val projectToClose: Project?) {
  class Builder {
    var projectToClose: Project? = null
  }
}

fun OpenProjectTask(init: OpenProjectTask.Builder.() -> Unit): OpenProjectTask =
  OpenProjectTask.Builder().apply(init).let { OpenProjectTask(it.projectToClose) }
