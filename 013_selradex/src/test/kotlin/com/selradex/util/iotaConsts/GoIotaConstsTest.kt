/*
 * Builds the declaration `const ( Red = iota; _; Green; Blue )` and the clause `case Red, Blue:`.
 * findIotaEnumConstsInCaseClauses collects the constants the clause handles, and
 * findIotaEnumConstsInDeclarations takes them out of the declaration's enum constants. Only Green
 * is left, since _ is blank and Red and Blue are handled.
 */
package com.selradex.util.iotaConsts

import com.intellij.psi.util.PsiTreeUtil
import com.selradex.GoTree
import com.selradex.psi.GoConstDeclaration
import com.selradex.psi.GoExprCaseClause
import com.selradex.psi.impl.GoPsiElements
import com.selradex.refactor.inline.GoInlineFunctionHandlerTest.Ref
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class GoIotaConstsTest {
  @Test
  fun `enum constants leave out blank ones and those a switch already handles`(@TempDir dir: Path) {
    val tree = GoTree(dir)
    // With no value parts the spec is only a name, like the implicit repetitions of iota after
    // Red.
    fun spec(name: String, vararg value: com.intellij.psi.impl.PsiElementBase) =
      GoPsiElements.ConstSpec().add(GoPsiElements.ConstDefinition().add(tree.id(name)), *value)
    // iota is a plain reference expression attached to Red only.
    val iota = GoPsiElements.ReferenceExpression().add(tree.id("iota"))
    tree.top(GoPsiElements.ConstDeclaration().add(tree.kw("const (\n\t"), spec("Red", tree.kw(" = "), iota), tree.ws("\n\t"),
                                                  spec("_"), tree.ws("\n\t"), spec("Green"), tree.ws("\n\t"), spec("Blue"), tree.kw("\n)")))
    val declaration = PsiTreeUtil.findChildOfType(tree.file, GoConstDeclaration::class.java)!!
    // case Red, Blue:
    tree.top(GoPsiElements.ExprCaseClause().add(tree.kw("case "), Ref("Red"), tree.kw(", "), Ref("Blue"), tree.kw(":")))
    // handled covers every case clause in the file.
    val handled = findIotaEnumConstsInCaseClauses(PsiTreeUtil.findChildrenOfType(tree.file, GoExprCaseClause::class.java).toList())

    // found maps each given declaration to its remaining constants; the second argument is null.
    val found = findIotaEnumConstsInDeclarations(tree.file, null, listOf(declaration), handled)

    assertEquals(listOf("Green"), found.getValue(declaration).map { it.name })
  }
}
