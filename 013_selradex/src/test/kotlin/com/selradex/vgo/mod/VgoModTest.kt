/*
 * Builds go.mod PSI trees by hand from elements that carry fixed text, then runs the folding
 * builder and the inspection suppressor over them. ModFile is the root and Node the generic
 * element. Require, Spec and Space are Nodes that only add the marker interface the code under
 * test looks for. Each test nests add calls to shape the tree.
 */
package com.selradex.vgo.mod

import com.intellij.ide.host.HostProject
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.psi.tree.IElementType
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.PsiFileImpl
import com.selradex.psi.impl.GoPsiElements
import com.selradex.vgo.mod.editor.VgoFoldingBuilder
import com.selradex.vgo.mod.inspections.suppression.VgoInspectionSuppressor
import com.selradex.vgo.mod.psi.VgoFile
import com.selradex.vgo.mod.psi.VgoModuleSpec
import com.selradex.vgo.mod.psi.VgoRequireDirective
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

/** go.mod trees built in code (the stand-in has no go.mod parser). */
class VgoModTest {
  /**
   * Not backed by a file on disk: the virtual file argument is null, and the project is rooted at
   * the test's temporary folder.
   */
  class ModFile(dir: Path) : PsiFileImpl(HostProject(dir), null, "go.mod"), VgoFile {
    override fun getLanguage(): Language = Language.ANY
    override fun getFileType(): FileType = object : FileType { override fun getName() = "go.mod" }
  }

  open class Node(text: String? = null) : PsiElementBase(text) {
    override fun getLanguage(): Language = Language.ANY
    /**
     * The AST node has no element type, so here only the implemented interfaces tell elements
     * apart; getPsi leads back to this Node.
     */
    override fun getNode(): ASTNode = object : ASTNode {
      override fun getElementType(): IElementType? = null
      override fun getPsi() = this@Node
    }
  }

  class Require : Node(), VgoRequireDirective
  class Spec(text: String) : Node(text), VgoModuleSpec
  class Space : Node("\n"), PsiWhiteSpace

  @Test
  fun `require block folds from paren to paren and a one-line require does not fold`(@TempDir dir: Path) {
    val file = ModFile(dir)
    file.add(Node("module m\n"),
             Require().add(Node("require "), Node("a v1"), Node("\n")),
             Require().add(Node("require "), Node("("), Node("\n\tb v1\n"), Node(")")))
    val regions = VgoFoldingBuilder().buildFoldRegions(file, DocumentImpl(file.text), false)
    // Only the parenthesized require folds. The one-line require above gives no region, and the
    // folded text runs from the opening to the closing parenthesis, both included.
    assertEquals(listOf("(\n\tb v1\n)"), regions.map { it.range.substring(file.text) })
    assertEquals("(...)", regions.single().placeholderText)
  }

  @Test
  fun `noinspection comment before a require entry suppresses only the tools it names`(@TempDir dir: Path) {
    val spec = Spec("a v1")
    // The comment sits inside the block, followed by whitespace and then the entry, and names two
    // tools separated by a comma.
    ModFile(dir).add(Require().add(Node("require "), Node("("), GoPsiElements.Comment("// noinspection GoModA, GoModB"), Space(), spec, Node(")")))
    val suppressor = VgoInspectionSuppressor()
    assertTrue(suppressor.isSuppressedFor(spec, "GoModB"))
    assertFalse(suppressor.isSuppressedFor(spec, "GoModC"))
  }
}
