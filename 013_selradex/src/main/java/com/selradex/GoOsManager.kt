package com.selradex

import com.intellij.openapi.util.SystemInfo

/** The operating system the IDE runs on, as the Go features ask about it. */
object GoOsManager {
  @JvmStatic
  fun isLinux(): Boolean = SystemInfo.isLinux
}
