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
}
