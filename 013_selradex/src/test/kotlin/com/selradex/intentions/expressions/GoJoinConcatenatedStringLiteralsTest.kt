/*
 * Tests the intention that joins neighbouring string literals of a + chain into one literal, and
 * the helper that moves comments above a declaration while keeping their indentation.
 */
package com.selradex.intentions.expressions

import com.selradex.GoTree
import com.selradex.psi.impl.GoElementFactory
import com.selradex.psi.impl.GoPsiElements
import com.intellij.modcommand.ActionContext
import com.intellij.psi.impl.PsiElementBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoJoinConcatenatedStringLiteralsTest {
  /**
   * Builds var s = <expression>, puts the caret at the first occurrence of caretIn inside the
   * spec, and runs the intention. It returns the spec's new text when execute returns null, and
   * returns null for any other result, which the last case treats as nothing joined.
   */
  private fun join(dir: Path, expression: String, caretIn: String): String? {
    val tree = GoTree(dir)
    val spec = GoPsiElements.VarSpec().add(GoPsiElements.VarDefinition().add(tree.id("s")), tree.kw(" = "),
                                           GoElementFactory.createExpression(tree.project, expression) as PsiElementBase)
    tree.top(tree.kw("var "), spec)
    val caret = spec.textRange.startOffset + spec.text.indexOf(caretIn)
    val command = GoJoinConcatenatedStringLiteralsIntention().perform(ActionContext.from(tree.file, caret))
    return if (command.execute() == null) spec.text else null
  }

  @Test
  fun `joining concatenated literals makes one literal of the run at the caret`(@TempDir dir: Path) {
    assertEquals("s = \"ab\"", join(dir, "\"a\" + \"b\"", "+"))
    // x splits the chain, so "a" stays alone. The interpreted "b\t" and the raw `c"` join into one
    // interpreted literal, with the raw quote escaped.
    assertEquals("s = \"a\" + x + \"b\\tc\\\"\"", join(dir, "\"a\" + x + \"b\\t\" + `c\"`", "`c"))
    // Two raw literals, one of them in parentheses, join into one raw literal without the
    // parentheses.
    assertEquals("s = `ab`", join(dir, "`a` + (`b`)", "`a"))
    // The caret is on "a", whose only neighbour is x, so there is no run of literals to join.
    assertNull(join(dir, "\"a\" + x", "\"a"), "a literal without a literal neighbour is not joined")
  }

  @Test
  fun `comments moved above a declaration keep their order, one a line`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    val statement = GoPsiElements.VarDeclaration().add(tree.kw("var s = \"ab\""))
    val block = GoPsiElements.Block().add(tree.kw("{"), tree.ws("\n\t"), statement, tree.ws("\n"), tree.kw("}"))
    // Each comment is put on its own line before the statement, indented with the statement's own
    // \n\t.
    GoStringLiteralAdditionChain.moveCommentsBeforeAnchor(tree.project, statement, listOf("// one", "// two"))
    assertEquals("{\n\t// one\n\t// two\n\tvar s = \"ab\"\n}", block.text)
  }
}
