// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("ApplicationUtil")

package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

fun getApplication(): Application = ApplicationManager.getApplication()
