/*
 * Registers default console filters for a project: the filters from TelepresenceOutputCommands,
 * plus a file hyperlink filter that resolves paths found by telepresenceFilePathFinder against the
 * user's home directory.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.PatternBasedFileHyperlinkFilter
import com.intellij.openapi.project.Project
import com.intellij.util.SystemProperties

class TelepresenceConsoleFilterProvider : ConsoleFilterProvider {

  override fun getDefaultFilters(project: Project): Array<Filter> {
    return buildList {
      addAll(TelepresenceOutputCommands.commandFilters)
      // Paths matched by the finder are resolved relative to the user home, so relative paths in
      // the output link to files under it.
      add(PatternBasedFileHyperlinkFilter(project, SystemProperties.getUserHome(), telepresenceFilePathFinder()))
    }.toTypedArray()
  }
}
