// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("RunOnceUtil")

package com.intellij.ide.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.util.concurrent.ConcurrentHashMap

private val DONE = Key.create<MutableSet<String>>("run once ids")

/** Runs [action] unless an action with [id] already ran for [project]; true when it ran now. */
suspend fun runOnceForProject(project: Project, id: String, action: suspend () -> Unit): Boolean {
  val done = synchronized(project) {
    project.getUserData(DONE) ?: ConcurrentHashMap.newKeySet<String>().also { project.putUserData(DONE, it) }
  }
  if (!done.add(id)) return false
  action()
  return true
}
