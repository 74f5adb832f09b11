/*
 * Checks the go analysis JSON model, which groups diagnostics by package path and then by pass
 * name. It covers parsing concatenated per-package objects and reading position strings. It also
 * covers mapping UTF-8 byte offsets and byte columns to document offsets, and rewriting file names
 * across a parsed output.
 */
package com.intellij.go.fix.model

import com.intellij.openapi.editor.impl.DocumentImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class GoAnalysisModelTest {
  @Test
  fun `concatenated package objects merge per package and an error entry gives no diagnostics`() {
    val diagnostic = """{"posn": "/m/a.go:1:2", "end": "/m/a.go:1:5", "message": "m1",
      "suggested_fixes": [{"message": "f", "edits": [{"filename": "/m/a.go", "start": 1, "end": 4, "new": "x"}]}]}"""
    // Two JSON objects follow each other with only whitespace between them; package p appears in
    // both.
    val output = GoAnalysisPassOutputJson.parseSequence(
      """{"p": {"any": [$diagnostic]}}
         {"p": {"any": [{"posn": "/m/b.go:2:1", "message": "m2"}]}, "q": {"forvar": {"error": "type errors"}}}""")

    // Packages keep the order in which they first appear.
    assertEquals(listOf("p", "q"), output.packages.keys.toList())
    val any = output.packages.getValue("p").passes.getValue("any")
    // p's any lists from both objects are joined in input order.
    assertEquals(listOf("m1", "m2"), any.map { it.message })
    assertEquals(GoPosition("/m/a.go", 1, 2), any[0].position)
    assertEquals(GoPosition("/m/a.go", 1, 5), any[0].end)
    assertEquals("x", any[0].suggestedFixes.single().edits.single().new)
    // An error object in place of a diagnostic list still creates the pass, with an empty list.
    assertEquals(emptyList<GoAnalysisDiagnostic>(), output.packages.getValue("q").passes.getValue("forvar"))
    // Whitespace alone parses to EMPTY.
    assertEquals(GoAnalysisPassOutput.EMPTY, GoAnalysisPassOutputJson.parseSequence(" \n"))
  }

  @Test
  fun `positions parse from the right so a drive letter stays in the file name`() {
    assertEquals(GoPosition("C:/a.go", 3, 7), GoPosition.parse("C:/a.go:3:7"))
    assertNull(GoPosition.parse("a.go:0:7"))
    assertNull(GoPosition.parse("a.go:x:7"))
    assertNull(GoPosition.parse("a.go:7"))
  }

  @Test
  fun `UTF-8 byte offsets map to UTF-16 offsets across multi-byte and surrogate-pair characters`() {
    // bytes: a=1, é=2, 😀=4 (two UTF-16 chars), b=1
    val mapper = GoAnalysisOffsetMapper("aé😀b")
    // Bytes 0, 1, 3, 7 and 8 start a, é, 😀, b and the end; in UTF-16 they are 0, 1, 2, 4 and 5,
    // while 9 lies past the end.
    assertEquals(listOf(0, 1, 2, 4, 5), listOf(0, 1, 3, 7, 8).map { mapper.toDocumentOffset(it) })
    assertNull(mapper.toDocumentOffset(9))
    // an offset inside a character lands on its start, also when asked after larger offsets
    assertEquals(2, mapper.toDocumentOffset(5))
    assertEquals(1, mapper.toDocumentOffset(2))

    // columns are bytes within their line
    val document = DocumentImpl("é\n😀x = 1\n")
    assertEquals(4, GoPosition("a.go", 2, 5).toOffset(document))
    assertNull(GoPosition("a.go", 4, 1).toOffset(document))
  }

  @Test
  fun `file names are mapped in positions, related information and edits, and packages flatten in order`() {
    val output = GoAnalysisPassOutputJson.parseSequence(
      """{"p": {"any": [{"posn": "/tmp/o/a.go:1:1", "end": "/tmp/o/a.go:1:2", "message": "m1",
           "related": [{"posn": "/tmp/o/b.go:1:1", "message": "r"}],
           "suggested_fixes": [{"edits": [{"filename": "/tmp/o/a.go", "start": 0, "end": 1, "new": ""}]}]}]},
          "q": {"any": [{"posn": "/tmp/o/q/c.go:1:1", "message": "m2"}]}}""")
    // Rewrites every file name, then merges the passes of p and q into one package, p's
    // diagnostics first.
    val mapped = output.withMappedFileNames { it.replace("/tmp/o", "/src") }.flattenPackages().passes.getValue("any")

    assertEquals(listOf("m1", "m2"), mapped.map { it.message })
    assertEquals(listOf("/src/a.go", "/src/a.go", "/src/b.go", "/src/a.go", "/src/q/c.go"),
                 listOf(mapped[0].position!!.fileName, mapped[0].end!!.fileName, mapped[0].related.single().position!!.fileName,
                        mapped[0].suggestedFixes.single().edits.single().filename, mapped[1].position!!.fileName))
    // The parsed output keeps its original names, so withMappedFileNames returns a separate
    // result.
    assertEquals("/tmp/o/a.go", output.packages.getValue("p").passes.getValue("any")[0].position!!.fileName)
  }
}
