/*
 * Builds the control-flow graph that Go data-flow analysis runs on, turning expressions, returns,
 * assignments, variable declarations, receivers, defer statements and, on request, comments into
 * their own instruction nodes through the base builder. Expressions are emitted after their
 * children, so an operand's instruction precedes the instruction of the expression that uses it.
 * The analysis mode and the comment flag are fixed at construction and decide which children are
 * walked and whether comment nodes appear. Most visit methods first check for cancellation, so a
 * long build can be stopped between nodes.
 */
package com.selradex.dfa.translator

import com.selradex.controlflow.GoControlFlowBuilder
import com.selradex.controlflow.instructions.GoAssignmentStatementInstruction
import com.selradex.controlflow.instructions.GoCommentInstruction
import com.selradex.controlflow.instructions.GoDeferStatementInstruction
import com.selradex.controlflow.instructions.GoExpressionInstruction
import com.selradex.controlflow.instructions.GoReceiverInstruction
import com.selradex.controlflow.instructions.GoReturnStatementInstruction
import com.selradex.controlflow.instructions.GoShortVarDeclarationInstruction
import com.selradex.controlflow.instructions.GoVarDeclarationInstruction
import com.selradex.dfa.GoDfaMode
import com.selradex.psi.GoAssignmentStatement
import com.selradex.psi.GoCallExpr
import com.selradex.psi.GoDeferStatement
import com.selradex.psi.GoExpression
import com.selradex.psi.GoReceiver
import com.selradex.psi.GoReturnStatement
import com.selradex.psi.GoShortVarDeclaration
import com.selradex.psi.GoVarDeclaration
import com.intellij.openapi.progress.ProgressIndicatorProvider
import com.intellij.psi.PsiComment

class GoDfaControlFlowBuilder(
    val mode: GoDfaMode,
    val shouldAddCommentInstructions: Boolean = false
) : GoControlFlowBuilder() {
    /**
     * Post-order emission: acceptExpressionChildren adds nodes for nested expressions first, then
     * this expression's node is appended, so for `a + f(b)` in local mode the nodes for `a`,
     * `f(b)`'s parts and `f(b)` come before the node for the sum.
     */
    override fun visitExpression(o: GoExpression) {
        ProgressIndicatorProvider.checkCanceled()
        acceptExpressionChildren(o)
        addNode(GoExpressionInstruction(myBuilder, o))
    }
    
    override fun visitReturnStatement(o: GoReturnStatement) {
        ProgressIndicatorProvider.checkCanceled()
        // Return statements go through addFlowBreakingNode instead of addNode, unlike the other
        // statement kinds here.
        addFlowBreakingNode(GoReturnStatementInstruction(myBuilder, o), null)
    }

    override fun visitAssignmentStatement(o: GoAssignmentStatement) {
        ProgressIndicatorProvider.checkCanceled()
        addNode(GoAssignmentStatementInstruction(myBuilder, o))
    }

    override fun processShortVarDeclaration(o: GoShortVarDeclaration) {
        addNode(GoShortVarDeclarationInstruction(myBuilder, o))
    }

    override fun processVarDeclaration(o: GoVarDeclaration?) {
        // The parameter is nullable in the override, but a null declaration throws here, so
        // callers must pass a real declaration.
        addNode(GoVarDeclarationInstruction(myBuilder, o!!))
    }

    override fun processTerminalCondition(condition: GoExpression) {
        addNode(GoExpressionInstruction(myBuilder, condition))
    }

    override fun isAddedFalseBranchInstructionInSwitchCases(): Boolean = true

    /**
     * Reports the same flag that visitComment checks, so the base builder and this visitor agree
     * on whether comments take part.
     */
    override fun shouldIncludeCommentInstructions(): Boolean = shouldAddCommentInstructions

    override fun visitReceiver(o: GoReceiver) {
        ProgressIndicatorProvider.checkCanceled()
        addNode(GoReceiverInstruction(myBuilder, o))
    }

    override fun visitComment(comment: PsiComment) {
        ProgressIndicatorProvider.checkCanceled()
        if (shouldAddCommentInstructions) {
            addNode(GoCommentInstruction(myBuilder, comment))
        }
    }

    fun acceptExpressionChildren(e: GoExpression) {
        // In global mode the children of call expressions are not visited
        return when (mode) {
            GoDfaMode.Local -> e.acceptChildren(this)
            // The `else Unit` keeps both branches of type Unit so the when can be returned. As a
            // result, nested expressions inside a call's callee or arguments get no nodes of their
            // own in this mode, only the call's node.
            GoDfaMode.Global -> if (e !is GoCallExpr) e.acceptChildren(this) else Unit
        }
    }

    override fun visitDeferStatement(o: GoDeferStatement) {
        ProgressIndicatorProvider.checkCanceled()
        // The deferred expression is walked first, so its instructions precede the defer node; a
        // defer with no expression adds only the defer node.
        o.expression?.let { visitExpression(it) }
        addNode(GoDeferStatementInstruction(myBuilder, o))
    }
}
