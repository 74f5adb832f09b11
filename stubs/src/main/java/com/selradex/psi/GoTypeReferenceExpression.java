// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.selradex.GoTypes;

public interface GoTypeReferenceExpression extends GoCompositeElement, GoQualifier, GoResolvable {
  /** The index form of the reference; null for one built from text (always, in the stand-in host). */
  default com.selradex.stubs.GoTypeReferenceExpressionStub getStub() {
    return null;
  }
  default PsiElement getIdentifier() {
    for (PsiElement c = getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNode() != null && c.getNode().getElementType() == GoTypes.IDENTIFIER) return c;
    }
    return null;
  }

  /** The package part of pkg.T. */
  default GoTypeReferenceExpression getQualifier() {
    return PsiTreeUtil.getChildOfType(this, GoTypeReferenceExpression.class);
  }

  /**
   * The declaration of an unqualified name: a type parameter of an enclosing declaration, else a type declared in
   * the same file; null for builtin and qualified names.
   */
  default PsiElement resolve() {
    PsiElement identifier = getIdentifier();
    if (identifier == null || getQualifier() != null) return null;
    String name = identifier.getText();
    for (PsiElement e = getParent(); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      GoTypeParameters parameters = PsiTreeUtil.getChildOfType(e, GoTypeParameters.class);
      if (parameters == null) continue;
      for (GoTypeParamDefinition definition : PsiTreeUtil.findChildrenOfType(parameters, GoTypeParamDefinition.class)) {
        if (name.equals(definition.getName())) return definition;
      }
    }
    PsiFile file = getContainingFile();
    for (GoTypeSpec spec : PsiTreeUtil.findChildrenOfType(file, GoTypeSpec.class)) {
      if (name.equals(spec.getName())) return spec;
    }
    return null;
  }

  @Override
  default PsiReference getReference() {
    GoTypeReferenceExpression self = this;
    PsiElement identifier = getIdentifier();
    if (identifier == null) return null;
    return new PsiReference() {
      @Override
      public PsiElement getElement() {
        return self;
      }

      @Override
      public TextRange getRangeInElement() {
        return TextRange.from(identifier.getStartOffsetInParent(), identifier.getTextLength());
      }

      @Override
      public PsiElement resolve() {
        return self.resolve();
      }
    };
  }

  /** [resolve]; the stand-in resolves the same in every state. */
  default PsiElement resolve(com.intellij.psi.ResolveState state) {
    return resolve();
  }
}
