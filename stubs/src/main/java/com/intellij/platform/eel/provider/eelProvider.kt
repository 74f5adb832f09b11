// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.eel.provider

import com.intellij.openapi.util.SystemInfo
import com.intellij.platform.eel.EelApi
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelPlatform

object LocalEelDescriptor : EelDescriptor

private object LocalEelApi : EelApi {
  override val platform: EelPlatform = when {
    SystemInfo.isWindows -> EelPlatform.Windows
    SystemInfo.isMac -> EelPlatform.Darwin
    SystemInfo.isLinux -> EelPlatform.Linux
    else -> EelPlatform.Other
  }
}

suspend fun EelDescriptor.toEelApi(): EelApi = LocalEelApi

/** The environment's API, got without suspending. */
fun EelDescriptor.toEelApiBlocking(): EelApi = LocalEelApi
