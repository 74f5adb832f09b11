// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("CoroutinesKt")

package com.intellij.openapi.application

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable

suspend fun <T> readAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable { action() })

/** Runs [action] in a read action once indexing is over; the stand-in host never indexes. */
suspend fun <T> smartReadAction(project: Project, action: () -> T): T = readAction(action)

/** Runs [action] with the right to ask for write access later. */
suspend fun <T> writeIntentReadAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable { action() })
