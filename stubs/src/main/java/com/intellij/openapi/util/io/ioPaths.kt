// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("IoPathsKt")

package com.intellij.openapi.util.io

import java.nio.file.InvalidPathException
import java.nio.file.Path

/** The string as a path, or null when it is not a valid one. */
fun String.toNioPathOrNull(): Path? = try {
  Path.of(this)
}
catch (_: InvalidPathException) {
  null
}
