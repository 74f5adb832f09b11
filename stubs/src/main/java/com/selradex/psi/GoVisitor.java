// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.psi.PsiElementVisitor;

public class GoVisitor extends PsiElementVisitor {
  public void visitTypeSpec(GoTypeSpec o) {
    visitNamedElement(o);
  }

  public void visitTypeDeclaration(GoTypeDeclaration o) {
    visitCompositeElement(o);
  }

  public void visitVarOrConstSpec(GoVarOrConstSpec o) {
    visitCompositeElement(o);
  }

  public void visitVarOrConstDefinition(GoVarOrConstDefinition o) {
    visitNamedElement(o);
  }

  public void visitFunctionOrMethodDeclaration(GoFunctionOrMethodDeclaration o) {
    visitNamedElement(o);
  }

  public void visitLiteralValue(GoLiteralValue o) {
    visitCompositeElement(o);
  }

  public void visitTypeArguments(GoTypeArguments o) {
    visitCompositeElement(o);
  }

  public void visitTypeParameters(GoTypeParameters o) {
    visitCompositeElement(o);
  }

  public void visitConstraintElem(GoConstraintElem o) {
    visitCompositeElement(o);
  }

  public void visitStringLiteral(GoStringLiteral o) {
    visitExpression(o);
  }

  public void visitExpression(GoExpression o) {
    visitCompositeElement(o);
  }

  public void visitCallExpr(GoCallExpr o) {
    visitExpression(o);
  }

  public void visitFunctionLit(GoFunctionLit o) {
    visitExpression(o);
  }

  public void visitUnaryExpr(GoUnaryExpr o) {
    visitExpression(o);
  }

  public void visitCompositeLit(GoCompositeLit o) {
    visitExpression(o);
  }

  public void visitTypeAssertionExpr(GoTypeAssertionExpr o) {
    visitExpression(o);
  }

  public void visitReferenceExpression(GoReferenceExpression o) {
    visitExpression(o);
  }

  /**
   * Statement visits here go straight to visitCompositeElement and this stub has no
   * visitStatement, unlike the Go framework's visitor, which passes return, assignment and similar
   * statements through visitStatement first.
   */
  public void visitReturnStatement(GoReturnStatement o) {
    visitCompositeElement(o);
  }

  public void visitAssignmentStatement(GoAssignmentStatement o) {
    visitCompositeElement(o);
  }

  public void visitShortVarDeclaration(GoShortVarDeclaration o) {
    visitCompositeElement(o);
  }

  public void visitVarDeclaration(GoVarDeclaration o) {
    visitCompositeElement(o);
  }

  public void visitDeferStatement(GoDeferStatement o) {
    visitCompositeElement(o);
  }

  public void visitReceiver(GoReceiver o) {
    visitNamedElement(o);
  }

  public void visitIndexOrSliceExpr(GoIndexOrSliceExpr o) {
    visitCompositeElement(o);
  }

  public void visitNamedElement(GoNamedElement o) {
    visitCompositeElement(o);
  }

  public void visitCompositeElement(GoCompositeElement o) {
    visitElement(o);
  }
}
