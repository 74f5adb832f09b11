/*
 * Creates a tree of empty go.work, go.mod and main.go files and excludes out from the module's
 * content. It checks that findFiles returns only files with the names asked for, and skips the
 * go.mod under vendor and the one in the excluded folder.
 */
package com.selradex.vgo

import com.intellij.ide.host.HostProject
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class VgoFileVisitorTest {
  @Test
  fun `go mod and go work files are found except under vendor and excluded folders`(@TempDir dir: Path) {
    // main.go is not one of the names searched, so it must not be returned.
    for (path in listOf("go.work", "a/go.mod", "a/vendor/x/go.mod", "b/c/go.mod", "b/c/main.go", "out/go.mod")) {
      Files.createDirectories(dir.resolve(path).parent)
      Files.writeString(dir.resolve(path), "")
    }
    val project = HostProject(dir)
    val fs = LocalFileSystem.getInstance()
    val module = ModuleManager.getInstance(project).modules.first()
    // The exclusion is added after the project opens and before the search.
    ModuleRootManager.getInstance(module).contentEntries.first().addExcludeFolder(fs.findFileByNioFile(dir.resolve("out"))!!)

    val found = VgoFileVisitor.findFiles(project, listOf("go.mod", "go.work"), fs.findFileByNioFile(dir)!!)

    // Results are compared as paths relative to dir, in any order.
    assertEquals(setOf("go.work", "a/go.mod", "b/c/go.mod"), found.map { dir.relativize(it.toNioPath()).toString() }.toSet())
  }
}
