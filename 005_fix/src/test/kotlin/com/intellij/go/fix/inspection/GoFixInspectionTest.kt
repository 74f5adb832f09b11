/*
 * Runs the go fix inspections end to end on the shared test module along three paths. The editor
 * path goes through the external annotator and its quick fix. The batch "Inspect Code" path covers
 * a directory, including unsaved editor text. The fix-all action is tested last. Each test checks
 * messages, ranges in document offsets and the text after fixes.
 */
package com.intellij.go.fix.inspection

import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.ex.GlobalInspectionContextBase
import com.intellij.go.fix.GO_SOURCE
import com.intellij.go.fix.GoFixTestModule
import com.intellij.lang.annotation.AnnotationHolderImpl
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.modcommand.ActionContext
import com.intellij.go.fix.execution.GoFixPass
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** The editor, batch and fix-all paths over a Go module that `go fix` really runs on. */
class GoFixInspectionTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Document range of the first interface{}; the multi-byte comment before it makes this differ
   * from the byte offsets go fix reports.
   */
  private val anyRange = TextRange(GO_SOURCE.indexOf("interface{}"), GO_SOURCE.indexOf("interface{}") + 11)

  @Test
  fun `external annotator shows the pass's diagnostics with a quick fix that applies`() {
    val m = GoFixTestModule(dir, GO_SOURCE)
    val annotator = GoFixAnyExternalAnnotator()
    val holder = AnnotationHolderImpl()
    // The three annotator phases run in the order the platform calls them: collect information,
    // annotate, then apply.
    annotator.apply(m.file, annotator.doAnnotate(annotator.collectInformation(m.file)), holder)

    val annotations = holder.annotations
    // One diagnostic for each interface{}: the var X and the parameter y.
    assertEquals(listOf("interface{} can be replaced by any", "interface{} can be replaced by any"), annotations.map { it.message })
    assertEquals(anyRange, annotations[0].range)
    assertEquals(HighlightSeverity.WEAK_WARNING, annotations[0].severity)
    val fix = annotations[0].fixes.single() as GoFixSuggestedQuickFix
    assertEquals("Replace interface{} by any", fix.text)
    fix.invoke(m.project, null, m.file)
    // The first annotation's fix replaces only the first interface{}.
    assertEquals(GO_SOURCE.replaceFirst("interface{}", "any"), m.document.text)
  }

  @Test
  fun `inspect code on a directory reports each pass under its inspection`() {
    val m = GoFixTestModule(dir, GO_SOURCE)
    val scope = AnalysisScope(PsiManager.getInstance(m.project).findDirectory(m.virtualFile.parent)!!)
    // Results are keyed by inspection short name, one key per pass that found something.
    val problems = GlobalInspectionContextBase(m.project).doInspections(scope)

    assertEquals(setOf("GoFixAny", "GoFixForVar"), problems.keys)
    val any = problems.getValue("GoFixAny")
    assertEquals(listOf("interface{} can be replaced by any", "interface{} can be replaced by any"), any.map { it.descriptionTemplate })
    val element = any[0].psiElement
    // A null textRangeInElement means the whole element; shifting by the element's start gives the
    // document range.
    assertEquals(anyRange, (any[0].textRangeInElement ?: TextRange(0, element.textLength)).shiftRight(element.textRange.startOffset))
    assertEquals("copying variable is unneeded", problems.getValue("GoFixForVar").single().descriptionTemplate)
  }

  @Test
  fun `inspect code analyses unsaved editor text through the overlay and reports it on the original file`() {
    // The unsaved edit removes the first interface{}, yet the report must still point at the
    // project's own PSI file.
    val m = GoFixTestModule(dir, GO_SOURCE)
    // same length, so the tree built from the saved text still fits
    m.document.replaceString(anyRange.startOffset, anyRange.endOffset, "any        ")
    val scope = AnalysisScope(PsiManager.getInstance(m.project).findDirectory(m.virtualFile.parent)!!)
    val any = GlobalInspectionContextBase(m.project).doInspections(scope).getValue("GoFixAny")

    // Only the parameter's interface{} is left, so a single problem.
    assertEquals(1, any.size)
    assertEquals(m.file, any.single().psiElement.containingFile)
  }

  @Test
  fun `fix-all applies the first fix of every diagnostic of the pass`() {
    val m = GoFixTestModule(dir, GO_SOURCE)
    // Fix-all replaces both occurrences in one command.
    GoFixAllSuggestedFixesAction(m.file, GoFixPass.ANY).perform(ActionContext.from(m.file, 0)).execute()
    assertEquals(GO_SOURCE.replace("interface{}", "any"), m.document.text)
  }
}
