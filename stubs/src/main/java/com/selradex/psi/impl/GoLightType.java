// Stand-in for the Go language framework: only the members this project calls.
package com.selradex.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import com.selradex.psi.GoFunctionType;
import com.selradex.psi.GoSignatureOwner;
import com.selradex.psi.GoType;

/** A type made by the type engine rather than written in a file. */
public abstract class GoLightType extends PsiElementBase implements GoType {
  /** The children the type is made of. */
  public PsiElement[] getRealChildren() {
    return getChildren();
  }

  /** The type of an untyped constant, e.g. of 1 or "s". */
  public static class LightUntypedType extends GoLightType {
    private final String kind;

    public LightUntypedType(String kind) {
      super();
      this.kind = kind;
    }

    public String getKind() {
      return kind;
    }
  }

  /** The type of a function value: the signature of its declaration. */
  public static class LightFunctionType extends GoLightType implements GoFunctionType {
    private final GoSignatureOwner signatureOwner;

    public LightFunctionType(GoSignatureOwner signatureOwner) {
      this.signatureOwner = signatureOwner;
    }

    public GoSignatureOwner getSignatureOwner() {
      return signatureOwner;
    }

    @Override
    public com.selradex.psi.GoSignature getSignature() {
      return signatureOwner.getSignature();
    }
  }

  /** The type of a call of a function without results. */
  public static class LightVoidType extends GoLightType {
  }

  /** The type a type parameter stands for; its constraint type is the single type its constraint is written as. */
  public static class LightTypeParameter extends GoLightType implements com.selradex.psi.GoTypeParameter {
    private final com.selradex.psi.GoTypeParamDefinition definition;

    public LightTypeParameter(com.selradex.psi.GoTypeParamDefinition definition) {
      this.definition = definition;
    }

    @Override
    public com.selradex.psi.GoType getConstraintType() {
      com.selradex.psi.GoTypeParameterDeclaration declaration =
        com.intellij.psi.util.PsiTreeUtil.getParentOfType(definition, com.selradex.psi.GoTypeParameterDeclaration.class);
      com.selradex.psi.GoConstraintElem elem = declaration == null ? null : declaration.getConstraintElem();
      if (elem == null || elem.getConstraintTermList().size() != 1 || elem.getConstraintTermList().get(0).hasTilde()) return null;
      return elem.getConstraintTermList().get(0).getType();
    }

    @Override
    public String getText() {
      return definition.getName();
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof LightTypeParameter other && other.definition == definition;
    }

    @Override
    public int hashCode() {
      return definition.hashCode();
    }
  }

  /** A generic type named by an expression with type arguments, e.g. List[int] written as an index expression. */
  public static class LightNamedType extends GoLightType {
    private final com.selradex.psi.GoExpression reference;
    private final java.util.List<? extends PsiElement> typeArguments;

    public LightNamedType(com.selradex.psi.GoExpression reference, java.util.List<? extends PsiElement> typeArguments) {
      this.reference = reference;
      this.typeArguments = java.util.List.copyOf(typeArguments);
    }

    @Override
    public PsiElement resolve(com.intellij.psi.ResolveState state) {
      return reference instanceof com.selradex.psi.GoResolvable r ? r.resolve() : null;
    }

    @Override
    public String getText() {
      StringBuilder text = new StringBuilder(reference.getText()).append('[');
      for (int i = 0; i < typeArguments.size(); i++) text.append(i > 0 ? ", " : "").append(typeArguments.get(i).getText());
      return text.append(']').toString();
    }
  }
}
