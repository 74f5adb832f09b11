/*
 * Tests how escape-analysis output is turned into OutputLine rows. Each case writes one JSON file
 * under out/pkg: a header record naming the source file, followed by diagnostic records with
 * ranges, codes, messages and optional relatedInformation flow steps. The parser reads these files
 * and, where given, stderr text. It relies on the package directory to decide whether a path is
 * written relative to it or kept absolute. The last test feeds rows straight into
 * GoEscapeAnalysisService and checks that a relative flow step is resolved against the package
 * directory when its diagnostic sits outside it.
 */
package com.intellij.go.performance.escapeAnalysis.action

import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisState.FlowStep
import com.intellij.go.performance.escapeAnalysis.OutputLine
import com.intellij.ide.host.HostProject
import com.intellij.openapi.components.service
import com.intellij.platform.eel.provider.LocalEelDescriptor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTimeoutPreemptively
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration
import kotlin.io.path.writeText

class GoEscapeAnalysisOutputParserTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `stderr rows repeating a JSON diagnostic are dropped and flow steps outside the package stay absolute`() {
    // Source directory of the analysed package; positions inside it are expected to come out as
    // relative names.
    val pkg = Files.createDirectories(dir.resolve("pkg"))
    val out = Files.createDirectories(dir.resolve("out/pkg"))
    // A file outside the package, used to show that flow steps pointing elsewhere keep their full
    // path.
    val other = dir.resolve("other/lib.go")
    out.resolve("main.json").writeText(
      """{"version":0,"package":"main","file":"${pkg.resolve("main.go")}"}
        |{"range":{"start":{"line":6,"character":2},"end":{"line":6,"character":2}},"code":"escape","message":"p escapes to heap","relatedInformation":[{"location":{"uri":"file://$other","range":{"start":{"line":3,"character":4},"end":{"line":3,"character":4}}},"message":"escflow: from x"}]}
        |""".trimMargin())
    // The first stderr row repeats the JSON diagnostic at 6:2 and must be dropped. The inlining
    // row has no JSON twin and must be kept, so two rows come out rather than three.
    val lines = GoEscapeAnalysisOutputParser().parse(
      dir.resolve("out"),
      listOf("./main.go:6:2: p escapes to heap in newPoint:\n./main.go:16:18: inlining call to newPoint\n"),
      pkg.toString(), LocalEelDescriptor)

    assertEquals(listOf("main.go:6:2: p escapes to heap", "main.go:16:18: inlining call to newPoint"), lines.map { it.text })
    // The step's text uses only the file name (lib.go:3:4), but its filePath stays absolute and is
    // flagged isAbsolutePath.
    assertEquals(FlowStep("from lib.go:3:4: escflow: from x", other.toString(), 3, 4, isAbsolutePath = true), lines[0].flowChain.single())
  }

  @Test
  fun `an entry that is not a diagnostic is skipped and the next one is still read`() {
    val pkg = Files.createDirectories(dir.resolve("pkg"))
    val out = Files.createDirectories(dir.resolve("out/pkg"))
    out.resolve("main.json").writeText(
      """{"version":0,"package":"main","file":"${pkg.resolve("main.go")}"}
        |"not a diagnostic"
        |{"range":{"start":{"line":6,"character":2},"end":{"line":6,"character":2}},"code":"escape","message":"p escapes to heap"}
        |""".trimMargin())
    // The preemptive timeout turns a parser that keeps looping on the bad entry into a test
    // failure instead of a hang.
    val lines = assertTimeoutPreemptively<List<OutputLine>>(Duration.ofSeconds(20)) {
      // An empty stderr list means the JSON file is the only input.
      GoEscapeAnalysisOutputParser().parse(dir.resolve("out"), emptyList(), pkg.toString(), LocalEelDescriptor)
    }
    assertEquals(listOf("main.go:6:2: p escapes to heap"), lines.map { it.text })
  }

  @Test
  fun `a plus sign in a flow step's file URI stays in the path`() {
    // A directory named a+b checks that the URI path is not form-decoded, which would turn + into
    // a space and break the package match.
    val pkg = Files.createDirectories(dir.resolve("a+b"))
    val out = Files.createDirectories(dir.resolve("out/pkg"))
    out.resolve("main.json").writeText(
      """{"version":0,"package":"main","file":"${pkg.resolve("main.go")}"}
        |{"range":{"start":{"line":6,"character":2},"end":{"line":6,"character":2}},"code":"escape","message":"p escapes to heap","relatedInformation":[{"location":{"uri":"file://${pkg.resolve("util.go")}","range":{"start":{"line":3,"character":4},"end":{"line":3,"character":4}}},"message":"escflow: from x"}]}
        |""".trimMargin())
    val lines = GoEscapeAnalysisOutputParser().parse(dir.resolve("out"), emptyList(), pkg.toString(), LocalEelDescriptor)
    // A step inside the package comes out relative ("util.go") with isAbsolutePath left at its
    // default.
    assertEquals(FlowStep("from util.go:3:4: escflow: from x", "util.go", 3, 4), lines.single().flowChain.single())
  }

  @Test
  fun `a relative flow step of a diagnostic in an absolute file is resolved against the package`() {
    val project = HostProject(dir)
    try {
      val service = project.service<GoEscapeAnalysisService>()
      val outside = dir.resolve("other/lib.go").toString()
      // The second argument is the package directory, which becomes the base for resolving
      // relative flow steps.
      service.updateActiveAnalysis(listOf(
        OutputLine("$outside:3:4: x escapes to heap", outside, 3, 4, code = "escape", isAbsolutePath = true,
                   flowChain = listOf(FlowStep("from main.go:7:9: escflow", "main.go", 7, 9))),
      ), dir.resolve("pkg").toString())
      // Allocations are looked up by file, then by line (3), then by column (4).
      val step = service.getAllocationsForFile(outside)[3]!![4]!!.single().flowChain.single()
      // The relative main.go from the step becomes pkg/main.go under the package directory, not a
      // path next to the absolute outside file.
      assertEquals(dir.resolve("pkg/main.go").toString(), step.filePath)
    }
    finally {
      // Disposing in finally releases the project even when an assertion above fails.
      project.dispose()
    }
  }
}
