package com.intellij.kubernetes.telepresence

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.PatternHyperlinkFormat
import com.intellij.execution.filters.PatternHyperlinkPart
import com.intellij.execution.process.OSProcessHandler
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import java.util.regex.Pattern

/**
 * The telepresence commands its output tells the user to run (`telepresence quit -s`,
 * `telepresence gather-logs`, …): each command gets a filter that turns its mention into a link
 * running it.
 */
internal object TelepresenceOutputCommands {
  private val suggestedCommands = listOf(
    listOf("quit", "-s"), listOf("quit"), listOf("gather-logs"), listOf("login"), listOf("connect"), listOf("status"),
  )

  val commandFilters: List<Filter> = suggestedCommands.map(::TelepresenceCommandFilter)

  /**
   * Finds `telepresence ARGS` where nothing more follows ARGS: no word and no further option, so
   * `telepresence quit -s` is not taken for `telepresence quit`.
   */
  private class TelepresenceCommandFilter(private val args: List<String>) : Filter {
    private val regex = Regex("\\btelepresence ${args.joinToString(" ") { Regex.escape(it) }}(?![\\w-]|\\s+-)")

    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
      val found = regex.find(line) ?: return null
      val lineStart = entireLength - line.length
      return Filter.Result(lineStart + found.range.first, lineStart + found.range.last + 1, RunTelepresenceCommand(args))
    }
  }

  /** Runs telepresence (the one on PATH) with the arguments in the project's folder. */
  private class RunTelepresenceCommand(private val args: List<String>) : HyperlinkInfo {
    override fun navigate(project: Project) {
      try {
        OSProcessHandler(GeneralCommandLine(listOf("telepresence") + args).withWorkDirectory(project.basePath)).startNotify()
      }
      catch (e: ExecutionException) {
        logger<TelepresenceOutputCommands>().warn("cannot run telepresence ${args.joinToString(" ")}", e)
      }
    }
  }
}

/**
 * The log and archive files telepresence names in its output, absolute or under the home folder
 * (`~/…`). The PATH group leaves `~/` out, so the filter takes such a path from the home folder; the
 * link covers the path as printed.
 */
internal fun telepresenceFilePathFinder(): PatternHyperlinkFormat =
  PatternHyperlinkFormat(
    Pattern.compile("(?<![^\\s\"'(=])((?:~/|(?=/)|(?=[A-Za-z]:\\\\))([^\\s\"']+\\.(?:log|zip)))"),
    false, false,
    PatternHyperlinkPart.HYPERLINK, PatternHyperlinkPart.PATH,
  )
