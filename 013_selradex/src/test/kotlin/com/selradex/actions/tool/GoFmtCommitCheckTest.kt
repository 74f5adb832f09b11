/*
 * Drives the gofmt commit check through GoFmtCheckinFactory with a hand-built checkin panel. With
 * GO_FMT on, a messy file is rewritten in place and the check returns null. A file gofmt cannot
 * parse makes it return a FAILED result. With GO_FMT off, the check returns null even for that
 * broken file. The check helper creates a new handler for each call.
 */
package com.selradex.actions.tool

import com.selradex.util.GoExecutor
import com.intellij.ide.host.HostProject
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.changes.CommitContext
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoFmtCommitCheckTest {
  @Test
  fun `the commit check formats the committed files and reports the first file gofmt cannot format`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("go.mod"), "module example.com/m\n\ngo 1.21\n")
    // The extra spaces give gofmt something to remove; the expected output is asserted below.
    val messy = dir.resolve("a.go").also { Files.writeString(it, "package m\nfunc  A( ) {  }\n") }
    val project = HostProject(dir)
    GoVcsConfiguration.getInstance(project).GO_FMT = true

    // Null means the check passed, and the file on disk is formatted afterwards.
    assertNull(check(project, messy))
    assertEquals("package m\n\nfunc A() {}\n", Files.readString(messy))

    val broken = dir.resolve("b.go").also { Files.writeString(it, "package m\nfunc B( {\n") }
    // The messy file, already formatted, goes first, so the failure must come from the broken one.
    assertEquals(GoExecutor.ExecutionResult.Status.FAILED, check(project, messy, broken)?.status)

    GoVcsConfiguration.getInstance(project).GO_FMT = false
    // With the setting off, the broken file passes unchecked.
    assertNull(check(project, broken))
  }

  private fun check(project: Project, vararg files: Path): GoExecutor.ExecutionResult? {
    val panel = object : CheckinProjectPanel {
      override fun getProject(): Project = project
      // Each path must already exist as a file, or !! throws.
      override fun getVirtualFiles(): Collection<VirtualFile> = files.map { LocalFileSystem.getInstance().findFileByNioFile(it)!! }
    }
    val handler = GoFmtCheckinFactory().createHandler(panel, CommitContext()) as GoFmtCheckinFactory.GoFmtCommitCheck
    // runCheck suspends, so it is run to completion on the test thread.
    return runBlocking { handler.runCheck() }
  }
}
