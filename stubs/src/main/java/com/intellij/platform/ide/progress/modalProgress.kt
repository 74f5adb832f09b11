// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("ModalProgressKt")

package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

/** What a modal progress blocks: a project (its frame) or nothing in particular. */
sealed interface ModalTaskOwner {
  class ProjectOwner(val project: Project) : ModalTaskOwner
  object Guess : ModalTaskOwner
  class ComponentOwner(val component: java.awt.Component) : ModalTaskOwner

  companion object {
    @JvmStatic fun project(project: Project): ModalTaskOwner = ProjectOwner(project)
    @JvmStatic fun guess(): ModalTaskOwner = Guess
    @JvmStatic fun component(component: java.awt.Component): ModalTaskOwner = ComponentOwner(component)
  }
}

/** Runs the action; the stand-in host shows no modal progress window for the title. */
suspend fun <T> withModalProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  coroutineScope { action() }

suspend fun <T> withModalProgress(owner: ModalTaskOwner, title: String, action: suspend CoroutineScope.() -> T): T =
  coroutineScope { action() }

/** Runs the action to its end, blocking the caller (as a modal progress does). */
fun <T> runWithModalProgressBlocking(owner: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  runBlocking { action() }

fun <T> runWithModalProgressBlocking(owner: ModalTaskOwner, title: String, action: suspend CoroutineScope.() -> T): T =
  runBlocking { action() }
