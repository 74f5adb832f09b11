/*
 * Tests GoOverlay. Unsaved document text of files in a package's module is written to temporary
 * copies, which the overlay JSON lists under Replace, keyed by the real source path.
 * targetPathReplacer maps copy paths in tool output back to the source path and leaves other paths
 * unchanged, and close removes the copies. The second test checks that the replacer rewrites only
 * the overlay folder itself, and that a package outside any module yields no JSON.
 */
package com.selradex.analysis.cache

import com.intellij.ide.host.HostProject
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoOverlayTest {
  @Test
  fun `unsaved documents of the module go into the overlay JSON and reported paths map back`(@TempDir dir: Path) {
    // The real path makes the expected JSON keys, compared as strings, match even when the temp
    // folder lies behind a symlink.
    val root = dir.toRealPath()
    Files.writeString(root.resolve("go.mod"), "module example.com/m\n")
    val pkg = Files.createDirectories(root.resolve("pkg"))
    val source = Files.writeString(pkg.resolve("a.go"), "package pkg\n")
    val project = HostProject(root)
    val document = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(source)!!)!!
    // The document is edited but not saved, so its text differs from the file on disk.
    document.setText("package pkg\n\nvar X = 1\n")

    val overlay = runBlocking { GoOverlay.create(project, pkg) }
    val json = Json.parseToJsonElement(Files.readString(Path.of(overlay.jsonPath!!))).jsonObject
    val replace = json["Replace"]!!.jsonObject
    // Only the edited file is listed; go.mod is not.
    assertEquals(setOf(source.toString()), replace.keys)
    val copy = Path.of(replace[source.toString()]!!.jsonPrimitive.content)
    assertEquals("package pkg\n\nvar X = 1\n", Files.readString(copy))

    // A compiler-style file:line:col message that names the copy.
    val reported = "$copy:3:5: X declared and not used"
    assertEquals("$source:3:5: X declared and not used", overlay.targetPathReplacer()(reported))
    // A path outside the overlay passes through unchanged.
    assertEquals("/elsewhere/b.go", overlay.targetPathReplacer()("/elsewhere/b.go"))

    overlay.close()
    // close deletes the copy.
    assertFalse(Files.exists(copy))
    // Puts the document text back to what is on disk.
    document.setText("package pkg\n")
  }

  @Test
  fun `the path replacer leaves a sibling of the overlay root alone`() {
    val replace = createTargetPathReplacer("/work/m")
    // A file in the overlay folder maps to the same file name under /work/m.
    assertEquals("/work/m/a.go", replace("/tmp/goland-go-analysis-overlay-7/a.go"))
    // A folder whose name merely begins with the overlay folder's name is not rewritten.
    assertEquals("/tmp/goland-go-analysis-overlay-7-x/a.go", replace("/tmp/goland-go-analysis-overlay-7-x/a.go"))
    // a package outside any Go module gets no overlay
    assertNull(runBlocking { GoOverlay.create(HostProject(Path.of("/nonexistent-013")), Path.of("/nonexistent-013")) }.jsonPath)
  }
}
