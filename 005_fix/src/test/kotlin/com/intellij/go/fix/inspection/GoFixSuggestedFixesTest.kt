/*
 * Builds go fix diagnostics by hand and checks how their edits land in the document. A single
 * quick fix maps byte offsets to document offsets, leaves out edits for other files, and does
 * nothing once its target text has changed. collectGoFixAllReplacements merges the fixes of many
 * diagnostics, drops overlaps and duplicates, and orders the replacements from the end.
 */
package com.intellij.go.fix.inspection

import com.intellij.go.fix.GoFixTestModule
import com.intellij.go.fix.execution.GoFixPass
import com.intellij.go.fix.model.GoAnalysisDiagnostic
import com.intellij.go.fix.model.GoAnalysisSuggestedFix
import com.intellij.go.fix.model.GoAnalysisTextEdit
import com.intellij.go.fix.model.GoPosition
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** Applying suggested edits to a document: one fix, and all fixes of a file. */
class GoFixSuggestedFixesTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Fields are set after construction; filename may be a bare name or a path.
   */
  private fun edit(file: String, start: Int, end: Int, new: String) = GoAnalysisTextEdit().also {
    it.filename = file; it.start = start; it.end = end; it.new = new
  }

  private fun fix(vararg edits: GoAnalysisTextEdit) = GoAnalysisSuggestedFix().also { it.message = "fix"; it.edits = edits.toList() }

  private fun diagnostic(vararg fixes: GoAnalysisSuggestedFix) = GoAnalysisDiagnostic().also {
    it.position = GoPosition("/m/a.go", 1, 1); it.suggestedFixes = fixes.toList()
  }

  @Test
  fun `one fix applies all its edits last first, and none once the text under an edit changed`() {
    // "é" is two bytes: the edits' byte offsets lie one past the document offsets
    val m = GoFixTestModule(dir, "package m // é\nvar a, b int\n")
    val a = m.byteOffset("a,")
    val b = m.byteOffset("b int")
    // Both a.go and /m/a.go count as this file here, and the b.go edit is left out; a fix whose
    // only edit is for b.go gives no quick fix.
    val both = GoFixSuggestedQuickFix.create(m.file, fix(edit("a.go", a, a + 1, "xx"), edit("a.go", b, b + 1, "yy"), edit("b.go", 0, 1, "")), GoFixPass.ANY)!!
    val first = GoFixSuggestedQuickFix.create(m.file, fix(edit("/m/a.go", a, a + 1, "z")), GoFixPass.ANY)!!
    assertNull(GoFixSuggestedQuickFix.create(m.file, fix(edit("b.go", 0, 1, "")), GoFixPass.ANY))

    // Edits apply last first, so the earlier edit's offsets are still valid when it runs.
    both.invoke(m.project, null, m.file)
    assertEquals("package m // é\nvar xx, yy int\n", m.document.text)
    // "a" is now "xx", so the edit's range no longer holds the text it was made for.
    assertFalse(first.isAvailable(m.project, null, m.file))
    first.invoke(m.project, null, m.file)
    assertEquals("package m // é\nvar xx, yy int\n", m.document.text)
  }

  @Test
  fun `one fix's two insertions at one offset land in the fix's order`() {
    val m = GoFixTestModule(dir, "package m\n\nvar a = 0\n")
    val v = m.byteOffset("var")
    // Two insertions at one offset keep the fix's order, x above y.
    GoFixSuggestedQuickFix.create(m.file, fix(edit("a.go", v, v, "// x\n"), edit("a.go", v, v, "// y\n")), GoFixPass.ANY)!!.invoke(m.project, null, m.file)
    assertEquals("package m\n\n// x\n// y\nvar a = 0\n", m.document.text)
  }

  @Test
  fun `fix-all drops conflicting fixes, inserts an identical insertion once and applies from the end`() {
    val m = GoFixTestModule(dir, "package m\n\nvar abcdef = 0\n")
    val c = m.byteOffset("cd")
    val import = "import \"fmt\"\n"
    // "var" starts at 11 and c is 17. Fix one replaces "cd" and inserts the import at 11. Fix two
    // replaces the overlapping "de" and is dropped. Fix three repeats the import, which is
    // inserted once. Diagnostic four's first fix has no edit for a.go, so its "!" insertion at 21,
    // after "f", is used.
    val diagnostics = listOf(
      diagnostic(fix(edit("a.go", c, c + 2, "X"), edit("a.go", 11, 11, import))),
      diagnostic(fix(edit("a.go", c + 1, c + 3, "Y"))),
      diagnostic(fix(edit("a.go", 11, 11, import))),
      diagnostic(fix(edit("other.go", 0, 1, "")), fix(edit("a.go", c + 4, c + 4, "!"))),
    )
    val replacements = collectGoFixAllReplacements(m.file, m.document, diagnostics)

    // Replacements come from the highest offset down (21, 17, 11), so applying them in turn needs
    // no offset shifts.
    assertEquals(listOf(c + 4, c, 11), replacements.map { it.first.startOffset })
    replacements.forEach { (range, text) -> m.document.replaceString(range.startOffset, range.endOffset, text) }
    assertEquals("package m\n\nimport \"fmt\"\nvar abXef! = 0\n", m.document.text)
  }

  @Test
  fun `fix-all inserts at one offset in the diagnostics' order`() {
    val m = GoFixTestModule(dir, "package m\n\nvar a = 0\n")
    val v = m.byteOffset("var")
    // Insertions from separate diagnostics at one offset keep the diagnostics' order.
    val diagnostics = listOf(diagnostic(fix(edit("a.go", v, v, "// x\n"))), diagnostic(fix(edit("a.go", v, v, "// y\n"))))
    collectGoFixAllReplacements(m.file, m.document, diagnostics).forEach { (range, text) -> m.document.replaceString(range.startOffset, range.endOffset, text) }
    assertEquals("package m\n\n// x\n// y\nvar a = 0\n", m.document.text)
  }
}
