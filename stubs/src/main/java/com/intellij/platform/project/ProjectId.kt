// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("ProjectIdKt")

package com.intellij.platform.project

import com.intellij.openapi.project.Project

/** An id of an open project that can cross from the front end to the back end. */
data class ProjectId(val value: String)

fun Project.projectId(): ProjectId = ProjectId(locationHash)

/** The open project with this id, or null when it is closed or unknown. */
fun ProjectId.findProjectOrNull(): Project? =
  com.intellij.openapi.project.ProjectLocator.getInstance().openProjects.firstOrNull { !it.isDisposed && it.projectId() == this }
