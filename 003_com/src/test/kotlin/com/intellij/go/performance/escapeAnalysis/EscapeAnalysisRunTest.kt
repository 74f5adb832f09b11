/*
 * Runs escape analysis on a small Go module written to a temporary folder and checks the service's
 * parsed output. In the sample, newPoint returns the address of its local `p`, so `p` escapes,
 * while `sum` only reads its local `q`. The test waits for output by polling, then checks the
 * escape category, the flow to the return line and the set of analyzed files.
 */
package com.intellij.go.performance.escapeAnalysis

import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisCommandParams
import com.intellij.go.performance.escapeAnalysis.action.GoEscapeAnalysisCommandRunner
import com.intellij.go.performance.escapeAnalysis.events.GoEscapeAnalysisEventType
import com.intellij.ide.host.HostProject
import com.intellij.openapi.components.service
import com.intellij.openapi.module.ModuleManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

class EscapeAnalysisRunTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `go build escape analysis reports the escaping value and not the one kept on the stack`() {
    // A go.mod is needed so the folder builds as the module example.com/esc, and the project is
    // expected to have exactly one module.
    dir.resolve("go.mod").writeText("module example.com/esc\n\ngo 1.22\n")
    dir.resolve("main.go").writeText(
      """
      |package main
      |
      |type point struct{ x, y int }
      |
      |func newPoint() *point {
      |	p := point{1, 2}
      |	return &p
      |}
      |
      |func sum() int {
      |	q := point{3, 4}
      |	return q.x + q.y
      |}
      |
      |func main() {
      |	println(newPoint().x + sum())
      |}
      |""".trimMargin())
    val project = HostProject(dir)
    try {
      val service = project.service<GoEscapeAnalysisService>()
      val module = ModuleManager.getInstance(project).modules.single()
      service.startAnalysis(project.service<GoEscapeAnalysisCommandRunner>(),
                            GoEscapeAnalysisCommandParams(project, module, dir.toString(), dir.fileName.toString()))
      // Polls every 100 ms for at most two minutes. If no output arrives in time, the loop simply
      // ends and the assertions below fail.
      val deadline = System.currentTimeMillis() + 120_000
      while (!service.hasOutput() && System.currentTimeMillis() < deadline) Thread.sleep(100)

      // Only output lines that carry a file path are kept, which drops compiler lines with no
      // source position.
      val lines = service.activeAnalysis.outputLines.filter { it.filePath != null }
      val escaping = lines.filter { it.filePath == "main.go" && it.line == 6 && it.column == 2 }
      assertTrue(escaping.any { service.categoryForOutputLine(it) == GoEscapeAnalysisEventType.EscapesToHeap.categoryName }) { "$lines" }
      // q at line 11 stays on the stack: the compiler says nothing about it
      assertTrue(lines.none { it.line == 11 }) { "$lines" }
      // the escaping p has a flow to the return statement at line 7
      assertTrue(escaping.flatMap { it.flowChain }.any { it.line == 7 && it.filePath == "main.go" }) { "$escaping" }
      // The analyzed paths are compared as absolute, normalized paths, and main.go is expected to
      // be the only file analyzed.
      assertEquals(setOf(dir.resolve("main.go").toAbsolutePath().normalize()), service.getAnalyzedFilePaths())
    }
    finally {
      // Disposed in `finally`, so the project is released even if the analysis times out or an
      // assertion fails.
      project.dispose()
    }
  }
}
