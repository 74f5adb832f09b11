// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("EdtWriteActionsKt")

package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [action] under write access on the event dispatch thread. */
suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) { runWriteAction(action) }
