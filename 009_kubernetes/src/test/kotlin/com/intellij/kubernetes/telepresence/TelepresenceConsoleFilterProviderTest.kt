/*
 * Checks which spans the filters of TelepresenceConsoleFilterProvider turn into links in
 * telepresence output. Suggested commands get links, and so does a quoted log path under ~, which
 * targets the file in the user's home.
 */
package com.intellij.kubernetes.telepresence

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.LazyFileHyperlinkInfo
import com.intellij.ide.host.HostProject
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TelepresenceConsoleFilterProviderTest {
  @TempDir
  lateinit var dir: Path

  /** The links the provider's filters find in [line], printed after an earlier line: their text and target. */
  private fun links(line: String): List<Pair<String, HyperlinkInfo>> {
    // The earlier line makes the offsets absolute. applyFilter gets the whole text length as the
    // line's end, so a link at the start of the line has offset 15.
    val text = "earlier output\n$line"
    return TelepresenceConsoleFilterProvider().getDefaultFilters(HostProject(dir))
      .mapNotNull { it.applyFilter(line, text.length) }
      .map { text.substring(it.highlightStartOffset, it.highlightEndOffset) to it.hyperlinkInfo }
  }

  @Test
  fun `telepresence output links the commands it suggests and its log files under the home folder`() {
    // Only the command inside the backticks is linked, not the zip file name.
    assertEquals(listOf("telepresence gather-logs"),
                 links("please run `telepresence gather-logs` and attach the telepresence_logs.zip").map { it.first })
    assertEquals(listOf("telepresence quit -s"), links("Run telepresence quit -s to stop the daemons").map { it.first })

    val (text, target) = links("see logs for details (1 error found): \"~/.cache/telepresence/logs/connector.log\"").single()
    assertEquals("~/.cache/telepresence/logs/connector.log", text)
    // The leading ~ is expanded to the user.home folder in the link target.
    assertEquals(Path.of(System.getProperty("user.home"), ".cache/telepresence/logs/connector.log").toString(),
                 (target as LazyFileHyperlinkInfo).filePath)
  }
}
