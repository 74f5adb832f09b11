// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.eel

/** The operating system an execution environment runs. */
enum class EelPlatform { Windows, Linux, Darwin, Other }

val EelPlatform.isWindows: Boolean get() = this == EelPlatform.Windows

/** An execution environment: the stand-in knows only the local machine. */
interface EelApi {
  val platform: EelPlatform

  /** Starts processes in the environment: the local machine. */
  val exec: EelExecApi get() = EelExecApi

  /** The file system of the environment: the local one. */
  val fs: com.intellij.platform.eel.fs.EelFileSystemApi get() = com.intellij.platform.eel.fs.LocalEelFileSystemApi
}

/** The kind of file paths and null device an environment uses. */
enum class EelOsFamily { Posix, Windows }

interface EelDescriptor {
  /** The stand-in knows only the local machine. */
  val osFamily: EelOsFamily
    get() = if (com.intellij.openapi.util.SystemInfo.isWindows) EelOsFamily.Windows else EelOsFamily.Posix
}
