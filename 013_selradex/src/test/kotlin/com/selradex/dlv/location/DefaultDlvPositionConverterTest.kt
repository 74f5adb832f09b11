/*
 * Tests how DefaultDlvPositionConverter matches local Go files to the paths the debuggee knows.
 * Each local file is created on disk and registered with a Go PSI file that carries its import
 * path, and the converter is given the set of remote paths. Local files map to the remote path
 * ending in their import path and file name, and remote paths map back to the right local file. A
 * remote path with no local counterpart gives null, and a local path found verbatim in the remote
 * set is kept as is.
 */
package com.selradex.dlv.location

import com.intellij.ide.host.HostProject
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiManagerImpl
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DefaultDlvPositionConverterTest {
  @Test
  fun `local files map to the debuggee's paths by import path and back by name, folder and least difference`(@TempDir dir: Path) {
    val project = HostProject(dir)
    // Creates the parent folders and writes a one-line package file. It then registers a
    // GoPsiElements.File carrying the given import path for that file.
    fun goFile(path: String, importPath: String) = LocalFileSystem.getInstance().findFileByNioFile(
      Files.createDirectories(dir.resolve(path).parent).resolve(dir.resolve(path).fileName).also { Files.writeString(it, "package pkg\n") })!!
      .also { (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(it, GoPsiElements.File(project, it, it.name, importPath, false)) }
    val main = goFile("app/pkg/x.go", "example.com/app/pkg")
    val vendored = goFile("lib/pkg/x.go", "example.com/lib/pkg")
    // Two remote files share the name x.go, so the name alone cannot pick between them; y.go has
    // no local file.
    val remote = setOf("/build/src/example.com/app/pkg/x.go", "/build/src/example.com/lib/pkg/x.go", "/build/src/other/y.go")
    val converter = DefaultDlvPositionConverter(project, remote)

    assertEquals("/build/src/example.com/app/pkg/x.go", converter.toRemotePath(main))
    assertEquals("/build/src/example.com/lib/pkg/x.go", converter.toRemotePath(vendored))
    assertEquals(main, converter.toLocalFile("/build/src/example.com/app/pkg/x.go"))
    assertEquals(vendored, converter.toLocalFile("/build/src/example.com/lib/pkg/x.go"))
    // No local file was registered for other/y.go.
    assertNull(converter.toLocalFile("/build/src/other/y.go"))
    // A local path that is itself in the remote set is returned unchanged.
    assertEquals(main.path, DefaultDlvPositionConverter(project, setOf(main.path)).toRemotePath(main), "an exact path is kept")
  }
}
