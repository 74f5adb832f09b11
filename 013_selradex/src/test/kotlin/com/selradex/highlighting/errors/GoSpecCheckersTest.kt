/*
 * Runs GoSpecCheckersAnnotator over hand-built Go files and checks its messages for these cases: a
 * //go:build line placed after the package clause, together with the quick fix that moves it;
 * //go:build and // +build lines that disagree; a //go:build expression too complex to convert;
 * more than one //go:build line; and a promoted field key that the Go version cannot take.
 */
package com.selradex.highlighting.errors

import com.intellij.ide.host.HostProject
import com.intellij.lang.annotation.AnnotationHolderImpl
import com.intellij.lang.annotation.HighlightSeverity
import com.selradex.psi.impl.GoPsiElements
import com.selradex.quickfix.GoPlaceBeforePackageQuickFix
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoSpecCheckersTest {
  /**
   * Adds one child per pair, in order: "comment" and "ws" give a comment and whitespace, and any
   * other kind gives a package clause named by the text.
   */
  private fun goFile(dir: Path, vararg parts: Pair<String, String>): GoPsiElements.File {
    val file = GoPsiElements.File(HostProject(dir), null, "a.go", "example.com/a", false)
    for ((kind, text) in parts) {
      file.add(when (kind) {
        "comment" -> GoPsiElements.Comment(text)
        "ws" -> GoPsiElements.WhiteSpace(text)
        else -> GoPsiElements.PackageClause().add(GoPsiElements.token(com.selradex.GoTypes.KEYWORD, "package "), GoPsiElements.identifier(text))
      })
    }
    return file
  }

  @Test
  fun `a go build line after the package clause is reported with a fix that moves it`(@TempDir dir: Path) {
    // The file text is "package a\n\n//go:build linux\n", with the build line after the package
    // clause.
    val file = goFile(dir, "package" to "a", "ws" to "\n\n", "comment" to "//go:build linux", "ws" to "\n")
    val annotations = AnnotationHolderImpl().runAnnotator(GoSpecCheckersAnnotator(), file)

    assertEquals(1, annotations.size)
    assertEquals(HighlightSeverity.ERROR, annotations[0].severity)
    assertEquals("//go:build comment must appear before the package clause", annotations[0].message)
    val fix = annotations[0].fixes.single() as GoPlaceBeforePackageQuickFix
    // Per the expected text, the fix puts the build line and a blank line before the package
    // clause and keeps the old whitespace after it; running the annotator again then finds
    // nothing.
    fix.invoke(file.project, null, file)
    assertEquals("//go:build linux\n\npackage a\n\n\n", file.text)
    assertTrue(AnnotationHolderImpl().runAnnotator(GoSpecCheckersAnnotator(), file).isEmpty())
  }

  @Test
  fun `go build and plus build lines are compared`(@TempDir dir: Path) {
    // The lines become comments separated by newlines (dropLast removes the trailing one),
    // followed by a blank line and the package clause, so the build lines always come before the
    // package; only the messages are kept.
    fun check(vararg lines: String) = AnnotationHolderImpl().runAnnotator(GoSpecCheckersAnnotator(), goFile(dir,
      *lines.flatMap { listOf("comment" to it, "ws" to "\n") }.dropLast(1).toTypedArray(), "ws" to "\n\n", "package" to "a")).map { it.message }

    // This pair matches because // +build lines are ANDed together and space-separated terms
    // within a line are ORed, which gives linux && (amd64 || arm64).
    assertEquals(emptyList<String>(), check("//go:build linux && (amd64 || arm64)", "// +build linux", "// +build amd64 arm64"))
    // linux || darwin against +build linux alone is a mismatch.
    assertEquals(listOf("//go:build and // +build lines do not match"), check("//go:build linux || darwin", "// +build linux"))
    // The too-complex message is expected in place of a mismatch, even though a +build line is
    // present.
    assertEquals(listOf("//go:build expression is too complex to convert to // +build lines"),
                 check("//go:build (linux && amd64) || (darwin && !cgo) || (windows && (arm64 || 386))", "// +build linux"))
    // Two //go:build lines give exactly one message.
    assertEquals(listOf("Only one //go:build line is allowed"), check("//go:build linux", "//go:build darwin"))
  }

  @Test
  fun `promoted field keys of a struct literal are reported past a key that resolves to nothing`(@TempDir dir: Path) {
    // the Go SDK of the machine (1.26) predates promoted field keys (1.27)
    val tree = com.selradex.GoTree(dir)
    tree.struct("Inner", "X" to tree.named("int"))
    // The empty field name makes Inner embedded, so Inner's field X is promoted into Outer.
    tree.struct("Outer", "" to tree.named("Inner"), "Y" to tree.named("int"))
    // The literal uses the keys Unknown, Y and X. Only X is expected to be reported: Unknown
    // resolves to nothing and Y is a direct field of Outer.
    tree.variable("o", tree.named("Outer"), tree.keyedLiteral("Outer", "Unknown", "Y", "X"))

    val annotations = AnnotationHolderImpl().runAnnotator(GoSpecCheckersAnnotator(), tree.file)
    // Each annotation is paired with the text it covers, so the test checks where the mark lands
    // as well as its message.
    assertEquals(listOf("X" to "Promoted fields as keys in struct literals are not supported by this Go version"),
                 annotations.map { tree.file.text.substring(it.range.startOffset, it.range.endOffset) to it.message })
  }
}
