// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util.io

import java.io.OutputStream
import java.nio.file.DirectoryStream
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

fun Path.createDirectories(): Path = Files.createDirectories(this)

/** Creates the parent folders, then opens the file for writing (truncating it). */
fun Path.outputStream(): OutputStream {
  parent?.let { Files.createDirectories(it) }
  return Files.newOutputStream(this)
}

/** The block's result on the folder's entries, or null when the folder does not exist. */
fun <T> Path.directoryStreamIfExists(task: (DirectoryStream<Path>) -> T): T? =
  try {
    Files.newDirectoryStream(this).use(task)
  }
  catch (e: NoSuchFileException) {
    null
  }
