/*
 * Checks the instruction list GoDfaControlFlowBuilder produces for one fixed block in its two
 * modes. ref, call and body build the block's tree by hand. flow renders each instruction as its
 * class name, minus the Go prefix and Instruction suffix, then a colon and its element's text, so
 * whole sequences compare as plain strings.
 */
package com.selradex.dfa.translator

import com.intellij.psi.PsiElement
import com.selradex.controlflow.instructions.GoDeferStatementInstruction
import com.selradex.controlflow.instructions.GoExpressionInstruction
import com.selradex.controlflow.instructions.GoReturnStatementInstruction
import com.selradex.controlflow.instructions.GoShortVarDeclarationInstruction
import com.selradex.dfa.GoDfaMode
import com.selradex.psi.impl.GoPsiElements
import com.selradex.psi.impl.GoPsiElements.identifier
import com.selradex.psi.impl.GoPsiElements.token
import com.selradex.GoTypes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GoDfaControlFlowBuilderTest {
  private fun ref(name: String) = GoPsiElements.ReferenceExpression().add(identifier(name))
  /**
   * The argument list holds only the parentheses and the references, with no comma tokens, so the
   * call texts read f(a) and g().
   */
  private fun call(name: String, vararg args: String) =
    GoPsiElements.CallExpr().add(ref(name), GoPsiElements.ArgumentList().add(token(GoTypes.LPAREN, "("), *args.map { ref(it) }.toTypedArray(),
                                                                               token(GoTypes.RPAREN, ")")))

  /** { x := f(a); defer g(); return x } */
  private fun body(): PsiElement = GoPsiElements.Block().add(
    GoPsiElements.ShortVarDeclaration().add(GoPsiElements.VarDefinition().add(identifier("x")), token(GoTypes.KEYWORD, ":="), call("f", "a")),
    GoPsiElements.DeferStatement().add(token(GoTypes.KEYWORD, "defer "), call("g")),
    GoPsiElements.ReturnStatement().add(token(GoTypes.KEYWORD, "return "), ref("x")),
  )

  /**
   * Each call builds a fresh body, so the two modes never share elements. An instruction without
   * an element prints its text as null.
   */
  private fun flow(mode: GoDfaMode) = GoDfaControlFlowBuilder(mode).build(body()).map {
    "${it.javaClass.simpleName.removePrefix("Go").removeSuffix("Instruction")}:${it.element?.text}"
  }

  @Test
  fun `local mode gives call operands their own nodes, global mode keeps a call as one node`() {
    // Local mode emits the callee and each argument before the call node, in evaluation order.
    // Global mode emits only the call node.
    assertEquals(listOf("Expression:f", "Expression:a", "Expression:f(a)", "ShortVarDeclaration:x:=f(a)",
                        "Expression:g", "Expression:g()", "DeferStatement:defer g()", "ReturnStatement:return x"), flow(GoDfaMode.Local))
    assertEquals(listOf("Expression:f(a)", "ShortVarDeclaration:x:=f(a)", "Expression:g()", "DeferStatement:defer g()",
                        "ReturnStatement:return x"), flow(GoDfaMode.Global))
  }

  @Test
  fun `a return ends the flow`() {
    val builder = GoDfaControlFlowBuilder(GoDfaMode.Global)
    val instructions = builder.build(body())
    assertTrue(instructions.last() is GoReturnStatementInstruction)
    assertTrue(instructions.any { it is GoDeferStatementInstruction } && instructions.any { it is GoShortVarDeclarationInstruction })
    // Every expression instruction must have a predecessor, unless its number is 0.
    assertTrue(instructions.filterIsInstance<GoExpressionInstruction>().all { it.allPred().isNotEmpty() || it.num() == 0 })
  }
}
