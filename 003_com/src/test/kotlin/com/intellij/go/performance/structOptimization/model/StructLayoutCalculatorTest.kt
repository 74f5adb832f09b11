/*
 * Checks the struct layout calculator's before and after layouts, and how the block panel plans to
 * draw one field. struct builds a GoStructType tree by hand inside a file object backed by s.go on
 * disk, and the first test analyzes it. The second test passes FieldLayoutInfo values straight to
 * StructLayoutBlockPanel's static helpers.
 */
package com.intellij.go.performance.structOptimization.model

import com.intellij.go.performance.structOptimization.ui.StructLayoutBlockPanel
import com.intellij.ide.host.HostProject
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.util.PsiTreeUtil
import com.selradex.GoTypes
import com.selradex.psi.GoStructType
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class StructLayoutCalculatorTest {
  @TempDir
  lateinit var dir: Path

  /** type [name] struct { fields } in a file on disk (the tree is built in code: there is no Go parser). */
  private fun struct(project: HostProject, name: String, vararg fields: Pair<String, String>): GoStructType {
    // Each call overwrites s.go with only the package clause. The struct exists only in the tree
    // built below.
    val path = Files.writeString(dir.resolve("s.go"), "package s\n")
    val file = GoPsiElements.File(project, LocalFileSystem.getInstance().findFileByNioFile(path), "s.go", "example.com/s", false)
    val struct = GoPsiElements.StructType().add(GoPsiElements.token(GoTypes.KEYWORD, "struct "), GoPsiElements.token(GoTypes.LBRACE, "{"))
    for ((field, type) in fields) {
      val typeName = GoPsiElements.TypeName().add(GoPsiElements.TypeReferenceExpression().add(GoPsiElements.identifier(type)))
      struct.add(GoPsiElements.FieldDeclaration().add(GoPsiElements.FieldDefinition().add(GoPsiElements.identifier(field)),
                                                      GoPsiElements.WhiteSpace(" "), typeName))
    }
    struct.add(GoPsiElements.token(GoTypes.RBRACE, "}"))
    file.add(GoPsiElements.TypeDeclaration().add(GoPsiElements.token(GoTypes.KEYWORD, "type "),
      GoPsiElements.TypeSpec().add(GoPsiElements.identifier(name), GoPsiElements.WhiteSpace(" "), GoPsiElements.SpecType().add(struct))))
    // Each call builds a new file object, so the first struct type under it is the one just added.
    return PsiTreeUtil.findChildOfType(file, GoStructType::class.java)!!
  }

  /**
   * Turns a layout into name-to-offset pairs so one assertion can compare it.
   */
  private fun StructLayoutInfo.offsets() = fields.map { it.name to it.offset }

  @Test
  fun `bool, int64, bool is laid out in 24 bytes and reordered into 16`() {
    val project = HostProject(dir)
    try {
      val type = struct(project, "S", "a" to "bool", "b" to "int64", "c" to "bool")
      val result = StructLayoutCalculator.forContext(type).analyze(type, type)!!
      assertEquals("S", result.structName)
      // Worked layout: a (bool) sits at 0, then 7 bytes of padding let b (int64) start at 8. c
      // sits at 16, and 7 bytes of tail padding round 17 up to 24.
      assertEquals(listOf("a" to 0L, "b" to 8L, "c" to 16L), result.before.offsets())
      assertEquals(listOf(7L, 0L, 7L), result.before.fields.map { it.paddingAfter })
      assertEquals(24L, result.before.totalSize)
      // Reordered: b fills 0 to 8, a sits at 8 and c at 9. The 10 used bytes are rounded up to 16,
      // leaving 6 padding bytes.
      assertEquals(listOf("b" to 0L, "a" to 8L, "c" to 9L), result.after.offsets())
      assertEquals(listOf("int64", "bool", "bool"), result.after.fields.map { it.typeName })
      assertEquals(16L to 6L, result.after.totalSize to result.after.paddingBytes)
      // 24 - 16 = 8 bytes saved, and 8 / 24 is 33.3 percent, reported as 33.
      assertEquals(8L to 33, result.savedBytes to result.savedPercent)

      val packed = struct(project, "P", "b" to "int64", "a" to "bool")
      // int64 then bool already takes 16 bytes, and no order does better, so analyze returns null.
      assertNull(StructLayoutCalculator.forContext(packed).analyze(packed, packed))
    }
    finally {
      project.dispose()
    }
  }

  @Test
  fun `a large field is drawn as head row, 8 x N rows and tail row, a small one byte by byte`() {
    // 40 bytes starting at offset 13, followed by 7 padding bytes, drawn in rows of 8 bytes.
    val large = FieldLayoutInfo("buf", "[40]byte", size = 40, alignment = 1, offset = 13, paddingAfter = 7)
    val plan = StructLayoutBlockPanel.computeRenderPlan(large)
    // Offset 13 is column 5 of its row (13 mod 8), which leaves 3 blocks in the head row. The
    // remaining 37 bytes make 4 full rows of 8 (multiplierN) plus 5 bytes in the tail row, and 3
    // padding blocks complete that row (5 + 3 = 8).
    assertEquals(StructLayoutBlockPanel.RenderPlan(true, multiplierN = 4, headRowBlocks = 3, headRowStartCol = 5,
                                                   tailRowBlocks = 5, tailPaddingBlocks = 3), plan)
    // Three rows are drawn: the head row, one row standing for the 8 x 4 multiplier, and the tail
    // row.
    assertEquals(3, StructLayoutBlockPanel.computeRenderedRows(plan, large))

    val small = FieldLayoutInfo("a", "bool", size = 1, alignment = 1, offset = 6, paddingAfter = 4)
    val smallPlan = StructLayoutBlockPanel.computeRenderPlan(small)
    // A 1-byte field does not use the multiplier, so it is drawn byte by byte.
    assertFalse(smallPlan.useMultiplier)
    // offset 6 with 5 bytes (1 used + 4 padding) spans two rows
    assertEquals(2, StructLayoutBlockPanel.computeRenderedRows(smallPlan, small))
    // The pixel height must grow with the number of rows.
    assertTrue(StructLayoutBlockPanel.computeFieldPixelHeight(2) > StructLayoutBlockPanel.computeFieldPixelHeight(1))
  }
}
