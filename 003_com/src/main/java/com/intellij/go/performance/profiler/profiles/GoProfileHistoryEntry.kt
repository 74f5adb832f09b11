package com.intellij.go.performance.profiler.profiles

import java.nio.file.Path

/**
 * One recently opened profile: its display [name], dump [path] and opening time [timestamp].
 * [isOurs] marks dumps the IDE wrote itself; [buildAnchorMillis] is the build time of the
 * profiled binary when known; [profileType] is a [com.intellij.go.performance.profiler.GoProfilerProfileKind] name.
 */
data class GoProfileHistoryEntry(
  val name: String,
  val path: Path,
  val timestamp: Long,
  val isOurs: Boolean,
  val buildAnchorMillis: Long? = null,
  val profileType: String? = null,
)
