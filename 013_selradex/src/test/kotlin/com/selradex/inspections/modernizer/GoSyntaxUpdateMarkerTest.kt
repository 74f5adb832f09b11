/*
 * Checks that a fix built on GoTextRangeSyntaxUpdateQuickFix stores its range on the file under
 * GO_SYNTAX_UPDATE_STATE_KEY. GoSyntaxUpdateCodeVisionProvider should then show a lens for that
 * range, and undo should clear both the stored value and the lens. The file is written to disk and
 * registered with PsiManager so that it has a document, and a minimal Editor wraps that document.
 */
package com.selradex.inspections.modernizer

import com.selradex.GoTree
import com.intellij.ide.host.HostProject
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiManagerImpl
import com.selradex.psi.impl.GoPsiElements
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JPanel

class GoSyntaxUpdateMarkerTest {
  /**
   * Marks the range given at construction through markForAnalyzeButton, which needs a real editor.
   */
  private class FixAt(private val range: TextRange) : GoTextRangeSyntaxUpdateQuickFix() {
    override fun getText() = "Update syntax"
    override fun getFamilyName() = text
    override fun invoke(project: Project, file: PsiFile, editor: Editor?) = markForAnalyzeButton(editor!!, file, range)
  }

  @Test
  fun `a syntax update fix marks its range for the code vision lens and undo clears it`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    // The text goes to disk so that LocalFileSystem finds a virtual file, which the document
    // lookup below depends on.
    Files.writeString(dir.resolve("s.go"), tree.file.text)
    val project = HostProject(dir)
    val file = GoPsiElements.File(project, LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("s.go")), "s.go", "example.com/s", false)
    file.add(*tree.file.children.map { it as com.intellij.psi.impl.PsiElementBase }.toTypedArray())
    (PsiManager.getInstance(project) as PsiManagerImpl).registerFile(file.virtualFile, file)
    // Registering the virtual file with the PSI file above is what lets getDocument return a
    // document here.
    val document = PsiDocumentManager.getInstance(project).getDocument(file)!!
    val editor = object : UserDataHolderBase(), Editor {
      override fun getDocument(): Document = document
      override fun getProject(): Project = project
      override fun getComponent(): JComponent = JPanel()
    }
    val provider = GoSyntaxUpdateCodeVisionProvider()

    // Marks the first seven characters, and the provider then returns one lens with exactly that
    // range.
    FixAt(TextRange(0, 7)).invoke(project, editor, file)
    val lenses = provider.computeForEditor(editor, file)
    assertEquals(listOf(TextRange(0, 7)), lenses.map { it.first })

    // Undoing the marking must remove the stored value, and with it the lens.
    UndoManager.getInstance(project).undo()
    assertEquals(null, file.getUserData(GO_SYNTAX_UPDATE_STATE_KEY))
    assertEquals(emptyList<Any>(), provider.computeForEditor(editor, file))

    // textLength + 1 is the smallest end offset that lies outside the document.
    FixAt(TextRange(0, document.textLength + 1)).invoke(project, editor, file)
    assertEquals(null, file.getUserData(GO_SYNTAX_UPDATE_STATE_KEY), "a range past the document is not marked")
  }
}
