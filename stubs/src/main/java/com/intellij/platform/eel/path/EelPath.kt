// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.eel.path

import com.intellij.platform.eel.EelDescriptor
import java.nio.file.Path

/** A path string that does not parse in the environment. */
class EelPathException(val raw: String, reason: String) : RuntimeException("$reason: $raw")

/** An absolute path in an environment; the stand-in's environment is the local machine. */
class EelPath private constructor(val descriptor: EelDescriptor, internal val nioPath: Path) {
  override fun toString(): String = nioPath.toString()

  override fun equals(other: Any?): Boolean = other is EelPath && other.nioPath == nioPath

  override fun hashCode(): Int = nioPath.hashCode()

  companion object {
    /** Parses an absolute [raw] path; a relative one is refused. */
    @JvmStatic
    fun parse(raw: String, descriptor: EelDescriptor): EelPath {
      val path = runCatching { Path.of(raw) }.getOrNull()
      if (path == null || !path.isAbsolute) throw EelPathException(raw, "not an absolute path")
      return EelPath(descriptor, path.normalize())
    }
  }
}
