/*
 * Clicks Analyze in the struct optimization panel, then Update All in the inspection results view
 * that appears. It then checks that struct S is rewritten with its int64 field first. The file
 * tree is assembled by hand around a struct type parsed from text and registered with the PSI
 * manager for the s.go on disk, and the test polls until the rewrite lands.
 */
package com.intellij.go.performance.structOptimization.ui

import com.intellij.codeInspection.ui.InspectionResultsView
import com.intellij.go.performance.GoOptimizationToolWindowFactory
import com.intellij.ide.host.HostProject
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiManagerImpl
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.ComponentUtil
import com.selradex.GoTypes
import com.selradex.psi.GoStructType
import com.selradex.psi.impl.GoElementFactory
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.SwingUtilities

class StructOptimizationPanelTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Fails unless exactly one button with this text lies under root.
   */
  private fun button(root: Container, text: String): JButton =
    ComponentUtil.findComponentsOfType(root, JButton::class.java).single { it.text == text }

  @Test
  fun `analyze then update all in the tool window reorders the struct's fields`() {
    // The comment on a and the tag on b let the test check that reordering moves both together
    // with their fields.
    val struct = "struct {\n\ta bool // first\n\tb int64 `json:\"b\"`\n\tc bool\n}"
    val path = Files.writeString(dir.resolve("s.go"), "package s\n\ntype S $struct\n")
    val project = HostProject(dir)
    try {
      val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(path)!!
      val file = GoPsiElements.File(project, virtualFile, "s.go", "example.com/s", false)
      // Only the struct type comes from parsing, taken from a throwaway var declaration. It is
      // then placed into the hand-built type declaration below.
      val parsed = PsiTreeUtil.findChildOfType(GoElementFactory.createFileFromText(project, "package s\nvar _ = $struct{}"), GoStructType::class.java)
      file.add(GoPsiElements.PackageClause().add(GoPsiElements.token(GoTypes.KEYWORD, "package "), GoPsiElements.identifier("s")),
               GoPsiElements.WhiteSpace("\n\n"),
               GoPsiElements.TypeDeclaration().add(GoPsiElements.token(GoTypes.KEYWORD, "type "), GoPsiElements.TypeSpec().add(
                 GoPsiElements.identifier("S"), GoPsiElements.WhiteSpace(" "), GoPsiElements.SpecType().add(parsed as PsiElementBase))))
      (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(virtualFile, file)
      val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(GoOptimizationToolWindowFactory.TOOL_WINDOW_ID)!!

      // Swing components are used on the event dispatch thread, and invokeAndWait blocks until
      // both clicks are done. The results view is looked up only after Analyze, which adds it as
      // another content of the tool window.
      SwingUtilities.invokeAndWait {
        val panel = ComponentUtil.findComponentsOfType(toolWindow.contentManager.contents.single().component, StructOptimizationPanel::class.java).single()
        button(panel, "Analyze").doClick()
        val view = toolWindow.contentManager.contents.firstNotNullOf { it.component as? InspectionResultsView }
        button(view, "Update All").doClick()
      }
      val reordered = "struct {\n\tb int64 `json:\"b\"`\n\ta bool // first\n\tc bool\n}"
      // Polls up to 100 times, 50 ms apart (about five seconds), flushing the event queue each
      // time so queued updates can apply. If the text never matches, the assertion after the loop
      // reports the last text seen.
      for (i in 0 until 100) {
        SwingUtilities.invokeAndWait {}
        if (PsiTreeUtil.findChildOfType(file, GoStructType::class.java)!!.text == reordered) break
        Thread.sleep(50)
      }
      assertEquals(reordered, PsiTreeUtil.findChildOfType(file, GoStructType::class.java)!!.text)
    }
    finally {
      project.dispose()
    }
  }
}
