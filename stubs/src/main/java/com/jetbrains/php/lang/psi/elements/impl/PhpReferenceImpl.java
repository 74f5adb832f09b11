// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.*;

/** A reference by name: its type is its signatures, which resolve through the index. */
public abstract class PhpReferenceImpl extends PhpExpressionImpl implements PhpReference {
  protected static final ResolveResult[] EMPTY_RESOLVE_RESULTS = ResolveResult.EMPTY_ARRAY;

  protected PhpReferenceImpl(ASTNode node) {
    super(node);
  }

  protected PhpReferenceImpl(IElementType type) {
    super(new com.intellij.psi.impl.source.tree.CompositeElement(type));
  }

  @Override
  public ASTNode getNameNode() {
    return getNode().findChildByType(PhpTokenTypes.IDENTIFIER);
  }

  @Override
  public String getName() {
    ASTNode nameNode = getNameNode();
    return nameNode != null ? nameNode.getText() : null;
  }

  @Override
  public String getFQN() {
    String name = getName();
    return name == null ? null : PhpLangUtil.toFQN(name);
  }

  @Override
  protected PhpType getOwnType() {
    PhpType type = new PhpType();
    getSignatureParts().forEach(type::add);
    return type;
  }

  @Override
  public Collection<? extends PhpNamedElement> resolveLocal() {
    // Nothing is resolved locally in this stub, whereas the real reference looks for declarations
    // in the surrounding code.
    return List.of();
  }

  @Override
  public PhpType resolveLocalType() {
    // Always the empty type in this stub, so only global resolution through the index gives a
    // type.
    return PhpType.EMPTY;
  }

  @Override
  public Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    return PhpIndex.getInstance(getProject()).getBySignature(getSignature());
  }

  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    return multiResolve(this, incompleteCode);
  }

  protected ResolveResult[] multiResolve(PhpReference expression, boolean incompleteCode) {
    return expression.resolveGlobal(incompleteCode).stream().map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public PsiElement getElement() {
    return this;
  }

  @Override
  public TextRange getRangeInElement() {
    ASTNode nameNode = getNameNode();
    if (nameNode == null) return new TextRange(0, getTextLength());
    int start = nameNode.getTextRange().getStartOffset() - getTextRange().getStartOffset();
    return new TextRange(start, start + nameNode.getText().length());
  }

  /** The candidates, after the extensions that add or drop some: none in the stand-in. */
  public static Collection<? extends PhpNamedElement> extendedResolve2(PhpReference reference, Collection<? extends PhpNamedElement> result) {
    return result;
  }
}
