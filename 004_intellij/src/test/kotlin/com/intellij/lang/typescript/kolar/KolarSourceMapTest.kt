/*
 * Tests offset and position conversion in KolarScriptSnapshot. It also tests how the transpiler
 * service translates offsets, positions and ranges between a source file and its generated code
 * through KolarMapping segments. A filter on the segment's code information decides whether a
 * mapping may be used.
 */
package com.intellij.lang.typescript.kolar

import com.intellij.lang.typescript.kolar.service.toGeneratedOffset
import com.intellij.lang.typescript.kolar.service.toGeneratedPosition
import com.intellij.lang.typescript.kolar.service.toSourceOffset
import com.intellij.lang.typescript.kolar.service.toSourceRange
import com.intellij.lang.typescript.kolar.sourceMap.KolarMapping
import com.intellij.lang.typescript.projectWith
import com.intellij.openapi.vfs.LocalFileSystem
import org.eclipse.lsp4j.Position
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class KolarSourceMapTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `snapshot offsets and positions convert both ways up to the end of the text`() {
    val snapshot = KolarScriptSnapshot("ab\ncd")
    assertEquals(Position(1, 2), snapshot.getPosition(5))
    assertEquals(Position(1, 0), snapshot.getPosition(3))
    assertEquals(Position(0, 2), snapshot.getPosition(2))
    assertEquals(5, snapshot.getOffset(Position(1, 2)))
    // a column past the line end stops at the line end
    assertEquals(2, snapshot.getOffset(Position(0, 9)))
    assertThrows<IndexOutOfBoundsException> { snapshot.getPosition(6) }
    assertThrows<IndexOutOfBoundsException> { snapshot.getOffset(Position(2, 0)) }
  }

  @Test
  fun `offsets translate between a source file and its generated code`() {
    // <script>let x = 1</script>  ->  let x = 1;
    val source = "<script>let x = 1</script>\n"
    val project = projectWith(dir, mapOf("a.vue" to source))
    val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("a.vue"))!!
    // Navigation is left unset, which the navigation filter below relies on.
    val all = KolarCodeInformation(verification = true, completion = true, semantic = true)
    val code = KolarVirtualCode("a.vue", file, KolarScriptSnapshot("let x = 1;\n"),
                                listOf(KolarMapping(intArrayOf(8), intArrayOf(0), intArrayOf(9), data = all)), emptyMap())
    val service = KolarTranspilerServiceImpl(project)
    // Registers the source script for the virtual code; its service script must exist for the
    // translations below.
    val sourceScript = service.scripts.fromVirtualCode(code)
    val serviceScript = sourceScript.serviceScript!!

    // Source 12 is 4 into the segment (12 - 8), so generated 4; the reverse adds 8 back.
    assertEquals(4, service.toGeneratedOffset(serviceScript, sourceScript, 12))
    assertEquals(12, service.toSourceOffset(sourceScript, serviceScript, 4) { true }?.offset)
    assertEquals(Position(0, 4), service.toGeneratedPosition(serviceScript, sourceScript, Position(0, 12)) { true })
    // The range 4..9 maps to 12..17; end 9 is the segment end and still maps. The filter requires
    // semantic information, which `all` has.
    val range = service.toSourceRange(sourceScript, serviceScript, 4, 9, false) { it.semantic != null }!!
    assertEquals(12 to 17, range.start to range.end)
    // outside any mapping, or filtered out, nothing maps
    assertNull(service.toGeneratedOffset(serviceScript, sourceScript, 2))
    assertNull(service.toSourceOffset(sourceScript, serviceScript, 4) { it.navigation != null })
    // the generated ';' lies past the mapped segment's end
    assertNull(service.toSourceOffset(sourceScript, serviceScript, 10) { true })
  }
}
