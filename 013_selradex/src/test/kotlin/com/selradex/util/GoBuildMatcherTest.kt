/*
 * Tests whether Go files match a linux/amd64 gc target that has cgo off and the extra tag
 * integration. Each file is written to disk, found through the local file system and PsiManager,
 * and passed to inferMatchingResultForFile. A mismatch reports the reason (OS, ARCH, CGO or
 * SYNTAX) and the constraint that caused it: the file name, a //go:build line or // +build lines.
 * The second test checks that a name suffix is read only from the part before the first dot.
 */
package com.selradex.util

import com.intellij.ide.host.HostProject
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.util.ThreeState
import com.selradex.util.GoBuildMatcher.MatchingCause
import com.selradex.util.GoBuildMatcher.MatchingReason
import com.selradex.util.GoBuildMatcher.MatchingResult
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoBuildMatcherTest {
  /**
   * Target: OS linux, arch amd64, compiler gc, cgo ThreeState.NO, extra tags containing
   * integration, and an empty last array.
   */
  private val linuxAmd64 = GoTargetSystem("linux", "amd64", "gc", ThreeState.NO, arrayOf("integration"), emptyArray())

  @Test
  fun `files match the target by name suffix, go build line and plus build lines`(@TempDir dir: Path) {
    val project = HostProject(dir)
    val matcher = GoBuildMatcher(project, linuxAmd64)
    // match writes the text under the given name, so both the name suffix and the build lines take
    // part in the result.
    fun match(name: String, text: String): MatchingResult {
      val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve(name), text))!!
      return matcher.inferMatchingResultForFile(PsiManager.getInstance(project).findFile(file)!!)
    }

    assertEquals(true, match("x_linux.go", "package x\n").matches)
    // A trailing _test is passed over, so windows is the suffix that decides, and the OS mismatch
    // comes from the file name.
    assertEquals(MatchingResult(false, MatchingReason.OS, MatchingCause.FILE_NAME), match("x_windows_test.go", "package x\n"))
    // linux matches but arm64 does not, so the reason is ARCH rather than OS.
    assertEquals(MatchingResult(false, MatchingReason.ARCH, MatchingCause.FILE_NAME), match("x_linux_arm64.go", "package x\n"))

    assertEquals(true, match("a.go", "//go:build linux && amd64\n\npackage x\n").matches)
    assertEquals(MatchingResult(false, MatchingReason.OS, MatchingCause.GO_BUILD_DIRECTIVE),
                 match("b.go", "//go:build (darwin || windows) && amd64\n\npackage x\n"))
    // The cgo tag is false because the target has cgo set to NO.
    assertEquals(MatchingResult(false, MatchingReason.CGO, MatchingCause.GO_BUILD_DIRECTIVE), match("c.go", "//go:build cgo\n\npackage x\n"))
    // !windows holds on linux and integration is one of the target's tags, so both sides of && are
    // true.
    assertEquals(true, match("d.go", "//go:build !windows && integration\n\npackage x\n").matches)
    // Two terms with no operator between them are a syntax error rather than a false expression.
    assertEquals(MatchingResult(false, MatchingReason.SYNTAX, MatchingCause.GO_BUILD_DIRECTIVE), match("e.go", "//go:build linux amd64\n\npackage x\n"))

    // lines are AND-ed, space-separated options OR-ed, comma-separated tags AND-ed
    assertEquals(true, match("f.go", "// +build darwin linux,amd64\n// +build !cgo\n\npackage x\n").matches)
    // Here linux holds but arm64 fails, so the mismatch is ARCH and comes from the plus build
    // line.
    assertEquals(MatchingResult(false, MatchingReason.ARCH, MatchingCause.PLUS_BUILD_DIRECTIVE),
                 match("g.go", "// +build linux,arm64\n\npackage x\n"))
    // A bare ! does not match. Only matches is checked, not the reason.
    assertEquals(false, match("h.go", "// +build !\n\npackage x\n").matches)
  }

  @Test
  fun `the name suffix is read before the first dot`() {
    val matcher = GoBuildMatcher(HostProject(Path.of(".")), linuxAmd64)
    // For x_windows.pb.go the suffix is taken from x_windows, so the .pb part does not hide the
    // windows mismatch.
    assertEquals(false, matcher.inferMatchingResultForFileName("x_windows.pb.go").matches)
    assertEquals(true, matcher.inferMatchingResultForFileName("x_linux.pb.go").matches)
  }
}
