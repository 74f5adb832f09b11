// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("ReadActionsKt")

package com.intellij.openapi.application

import com.intellij.openapi.util.Computable

/** Runs [action] under read access, waiting for it on the calling thread. */
fun <T> runReadActionBlocking(action: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable { action() })
