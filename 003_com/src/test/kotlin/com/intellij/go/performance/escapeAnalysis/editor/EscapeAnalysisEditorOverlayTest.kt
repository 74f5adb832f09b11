package com.intellij.go.performance.escapeAnalysis.editor

import com.intellij.codeInsight.daemon.GutterMark
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisService
import com.intellij.go.performance.escapeAnalysis.GoEscapeAnalysisStateKey
import com.intellij.go.performance.escapeAnalysis.OutputLine
import com.intellij.go.performance.escapeAnalysis.editor.gutter.GoEscapeAnalysisGutterIcon
import com.intellij.go.performance.escapeAnalysis.editor.gutter.GoEscapeAnalysisGutterMarkMerger
import com.intellij.go.performance.escapeAnalysis.editor.gutter.GoEscapeAnalysisLineMarkerProvider
import com.intellij.ide.host.HostProject
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiManagerImpl
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.selradex.GoFileType
import com.selradex.GoTypes
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

class EscapeAnalysisEditorOverlayTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: HostProject

  private val source = "package main\n\nfunc keep(s *int) *int {\n\tx := 0\n\treturn s\n}\n"

  /** A Go file on disk whose PSI is one leaf per line, with two events reported on line 3. */
  private fun analyzedFile(): GoPsiElements.File {
    dir.resolve("main.go").writeText(source)
    project = HostProject(dir)
    // The Go file type is registered for the go extension before the file is looked up.
    FileTypeManager.getInstance().registerFileType(GoFileType.INSTANCE, "go")
    val vf = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("main.go"))!!
    val file = GoPsiElements.File(project, vf, "main.go", "example.com/m", false)
    // Splitting on \n leaves a trailing empty string after the final newline, which dropLast
    // removes. That gives six leaves, each with its newline restored, so the PSI text equals
    // source exactly.
    source.split("\n").dropLast(1).forEach { file.add(LeafPsiElement(GoTypes.IDENTIFIER, "$it\n")) }
    (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(vf, file)
    // The results use the relative path main.go, resolved against dir passed as the base
    // directory.
    project.service<GoEscapeAnalysisService>().updateActiveAnalysis(listOf(
      OutputLine("main.go:3:11: leaking param: s to result ~r0 level=0", "main.go", 3, 11, code = "leak"),
      OutputLine("main.go:3:6: s escapes to heap", "main.go", 3, 6, code = "escape"),
    ), dir.toString())
    return file
  }

  @AfterEach
  fun tearDown() {
    // The project exists only once analyzedFile has run, hence the isInitialized check.
    if (::project.isInitialized) project.dispose()
  }

  @Test
  fun `a line with two events gets one gutter mark counting both, with both in its tooltip`() {
    val file = analyzedFile()
    val markers = mutableListOf<LineMarkerInfo<*>>()
    GoEscapeAnalysisLineMarkerProvider().collectSlowLineMarkers(file.children.toList(), markers)

    val marker = markers.single()
    assertEquals(file.children[2], marker.element)
    val icon = marker.icon as GoEscapeAnalysisGutterIcon
    assertEquals(2, icon.count)
    assertEquals("2 events", icon.label)
    val tooltip = marker.lineMarkerTooltip!!
    assertTrue("leaking param: s to result ~r0 level=0" in tooltip && "s escapes to heap" in tooltip) { tooltip }
    // An <hr separator between the two events shows that each event gets its own tooltip section.
    assertTrue("<hr" in tooltip) { tooltip }

    // two escape marks on one line merge into one that counts all their events
    val merged = GoEscapeAnalysisGutterMarkMerger().processMarkers(listOf<GutterMark>(marker.createGutterRenderer(), marker.createGutterRenderer()))
    // Each copy of the renderer carries 2 events, so merging two of them gives 2 + 2 = 4.
    assertEquals(4, (merged.single().icon as GoEscapeAnalysisGutterIcon).count)
  }

  @Test
  fun `opening an analyzed file shows its results, editing it dims them and the exact revert restores them`() {
    val file = analyzedFile()
    FileEditorManager.getInstance(project).openFile(file.virtualFile, true)
    val document = FileDocumentManager.getInstance().getDocument(file.virtualFile)!!
    // The state is read from the PSI file's user data each time, so the checks see its current
    // value.
    fun invalidated() = file.getUserData(GoEscapeAnalysisStateKey.KEY)!!.invalidated
    assertFalse(invalidated())

    // Inserting "// x\n" adds five characters in front of the analysed text.
    document.insertString(0, "// x\n")
    assertTrue(invalidated())

    // Deleting those same five characters restores the analysed text exactly, and the results
    // become valid again. Validity therefore depends on the text matching, not on whether any edit
    // happened.
    document.deleteString(0, 5)
    assertFalse(invalidated())
  }
}
