package com.intellij.go.performance.profiler.profiles

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import java.nio.file.Path

/**
 * The project's recently opened profiles, newest first; one entry per dump path and at most
 * [MAX_ENTRIES] of them.
 */
@Service(Service.Level.PROJECT)
class GoProfileHistory {
  private val entries = ArrayList<GoProfileHistoryEntry>()

  /** A copy, newest first. */
  @Synchronized
  fun getHistory(): List<GoProfileHistoryEntry> = entries.toList()

  /** Puts [entry] first, replacing an older entry of the same path and dropping the oldest past the limit. */
  @Synchronized
  fun add(entry: GoProfileHistoryEntry) {
    entries.removeIf { it.path == entry.path }
    entries.add(0, entry)
    while (entries.size > MAX_ENTRIES) entries.removeAt(entries.size - 1)
  }

  @Synchronized
  fun remove(path: Path) {
    entries.removeIf { it.path == path }
  }

  @Synchronized
  fun clear() {
    entries.clear()
  }

  companion object {
    const val MAX_ENTRIES: Int = 20

    fun getInstance(project: Project): GoProfileHistory = project.service()
  }
}
