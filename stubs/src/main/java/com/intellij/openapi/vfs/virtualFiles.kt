// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("VirtualFilesKt")

package com.intellij.openapi.vfs

import java.nio.file.InvalidPathException
import java.nio.file.Path

/** The local path of this file; null when it has none. */
fun VirtualFile?.toNioPathOrNull(): Path? = try {
  this?.takeIf { it.isInLocalFileSystem }?.toNioPath()
}
catch (_: InvalidPathException) {
  null
}
