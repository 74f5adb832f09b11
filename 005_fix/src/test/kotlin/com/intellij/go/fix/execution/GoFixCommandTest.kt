/*
 * Runs `go fix -json` for real on a one-file Go 1.26 module and checks the parsed diagnostics and
 * byte-offset edits of the any and forvar passes. It also checks that SDKs before 1.26 give null
 * and that package arguments are made relative to a common working directory. Finally, it checks
 * how pass names follow the SDK version.
 */
package com.intellij.go.fix.execution

import com.intellij.go.fix.GO_SOURCE
import com.intellij.go.fix.GoFixTestModule
import com.intellij.go.fix.model.GoAnalysisPassOutput
import com.intellij.go.fix.model.GoPosition
import com.intellij.openapi.module.ModuleManager
import com.selradex.sdk.GoSdkVersion
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoFixCommandTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `go fix -json run parses the diagnostics and suggested edits of the requested passes`() {
    val m = GoFixTestModule(dir, GO_SOURCE)
    val module = ModuleManager.getInstance(m.project).modules.single()
    val args = GoFixArgs(setOf(GoFixPass.ANY, GoFixPass.FOR_VAR), setOf(dir))
    val output = runBlocking { GoFixCommand.run(m.project, module, args, GoSdkVersion(1, 26), null) }!!

    val passes = output.packages.getValue("example.com/m").passes
    assertEquals(setOf("any", "forvar"), passes.keys)
    val any = passes.getValue("any").first()
    assertEquals(GoPosition(dir.resolve("a.go").toString(), 4, 7), any.position)
    val edit = any.suggestedFixes.single().edits.single()
    // Edit offsets are UTF-8 bytes, so byteOffset counts the comment's multi-byte characters; 11
    // is the length of "interface{}".
    assertEquals(listOf(m.byteOffset("interface{}"), m.byteOffset("interface{}") + 11, "any"), listOf(edit.start, edit.end, edit.new))
    assertEquals(2, passes.getValue("any").size)
    val forVar = passes.getValue("forvar").single().suggestedFixes.single().edits.single()
    assertEquals("", forVar.new)
    // The forvar edit deletes the `x := x` copy; its offsets are applied to the source's UTF-8
    // bytes, not its chars.
    assertEquals("x := x", GO_SOURCE.encodeToByteArray().decodeToString(forVar.start, forVar.end).trim())

    // before Go 1.26 `go fix` has no -json analysis passes
    assertNull(runBlocking { GoFixCommand.run(m.project, module, args, GoSdkVersion(1, 25), null) })
  }

  @Test
  fun `unparseable stdout gives no diagnostics rather than an error`() {
    // Output that is not the JSON form, such as a go error line, gives EMPTY.
    assertEquals(GoAnalysisPassOutput.EMPTY, GoFixCommand.parseAnalysisOutput("go: cannot find main module"))
  }

  @Test
  fun `command paths run from the common ancestor with dot-slash package parameters`() {
    // Both paths lie under dir, so the command runs from dir with ./a and ./b/c in name order; a
    // path equal to the working directory becomes ".".
    val paths = GoFixArgs(setOf(GoFixPass.ANY), setOf(dir.resolve("b/c"), dir.resolve("a"))).commandPaths()
    assertEquals(GoFixCommandPaths(dir, listOf("./a", "./b/c")), paths)
    assertEquals(listOf("."), GoFixArgs(setOf(GoFixPass.ANY), setOf(dir)).commandPaths().packagePathParameters)
  }

  @Test
  fun `pass names follow the SDK version`() {
    // WAIT_GROUP changes its pass name from Go 1.27 on, ATOMIC_TYPES has no name on 1.26, and
    // shortName prefixes GoFix to the pass.
    assertEquals("waitgroup", GoFixPass.WAIT_GROUP.nameFor(GoSdkVersion(1, 26)))
    assertEquals("waitgroupgo", GoFixPass.WAIT_GROUP.nameFor(GoSdkVersion(1, 27)))
    assertNull(GoFixPass.ATOMIC_TYPES.nameFor(GoSdkVersion(1, 26)))
    assertEquals("GoFixStringsCutPrefix", GoFixPass.STRINGS_CUT_PREFIX.shortName())
  }
}
