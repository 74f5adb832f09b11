// Stand-in for the Go plug-in's control flow framework: only the members this project calls.
package com.selradex.controlflow;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.selradex.psi.GoAssignmentStatement;
import com.selradex.psi.GoDeferStatement;
import com.selradex.psi.GoExpression;
import com.selradex.psi.GoReceiver;
import com.selradex.psi.GoReturnStatement;
import com.selradex.psi.GoShortVarDeclaration;
import com.selradex.psi.GoVarDeclaration;
import com.selradex.psi.GoVisitor;
import java.util.List;

/**
 * Builds the control flow of a Go function body in source order: statements and expressions
 * become nodes after their parts; a return ends the flow. Subclasses choose the node kinds.
 */
public abstract class GoControlFlowBuilder extends GoVisitor {
  protected final ControlFlowBuilder myBuilder = new ControlFlowBuilder();

  /** The nodes of [scope]'s flow (its children are visited, not the scope itself). */
  public List<Instruction> build(PsiElement scope) {
    scope.acceptChildren(this);
    return myBuilder.instructions;
  }

  protected void addNode(Instruction instruction) {
    myBuilder.addNode(instruction);
  }

  /** Adds a node control does not pass; [scopeToCheck] is the scope the break leaves (null: the function). */
  protected void addFlowBreakingNode(Instruction instruction, PsiElement scopeToCheck) {
    myBuilder.addFlowBreakingNode(instruction);
  }

  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }

  @Override
  public void visitExpression(GoExpression o) {
    o.acceptChildren(this);
    addNode(new InstructionImpl(myBuilder, o));
  }

  @Override
  public void visitReturnStatement(GoReturnStatement o) {
    o.acceptChildren(this);
    addFlowBreakingNode(new InstructionImpl(myBuilder, o), null);
  }

  @Override
  public void visitAssignmentStatement(GoAssignmentStatement o) {
    o.acceptChildren(this);
    addNode(new InstructionImpl(myBuilder, o));
  }

  @Override
  public void visitShortVarDeclaration(GoShortVarDeclaration o) {
    o.acceptChildren(this);
    processShortVarDeclaration(o);
  }

  protected void processShortVarDeclaration(GoShortVarDeclaration o) {
    addNode(new InstructionImpl(myBuilder, o));
  }

  @Override
  public void visitVarDeclaration(GoVarDeclaration o) {
    o.acceptChildren(this);
    processVarDeclaration(o);
  }

  protected void processVarDeclaration(GoVarDeclaration o) {
    addNode(new InstructionImpl(myBuilder, o));
  }

  /** The condition of an if, for or switch case. */
  protected void processTerminalCondition(GoExpression condition) {
    addNode(new InstructionImpl(myBuilder, condition));
  }

  protected boolean isAddedFalseBranchInstructionInSwitchCases() {
    return false;
  }

  protected boolean shouldIncludeCommentInstructions() {
    return false;
  }

  @Override
  public void visitReceiver(GoReceiver o) {
    addNode(new InstructionImpl(myBuilder, o));
  }

  @Override
  public void visitComment(PsiComment comment) {
  }

  @Override
  public void visitDeferStatement(GoDeferStatement o) {
    o.acceptChildren(this);
    addNode(new InstructionImpl(myBuilder, o));
  }
}
