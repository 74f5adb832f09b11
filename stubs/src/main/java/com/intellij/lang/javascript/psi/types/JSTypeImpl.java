// Stand-in for the JavaScript/TypeScript type engine: only the members this project calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.ProcessingContext;

import java.util.List;

/** A type named by its declaration (a class, an enum, an enum member…). */
public class JSTypeImpl extends JSTypeBaseImpl implements JSResolvableType {
  private final PsiElement myDeclaration;

  public JSTypeImpl(JSTypeSource source, PsiElement declaration) {
    super(source);
    myDeclaration = declaration;
  }

  @Override
  public JSResolvedTypeInfo resolveType() {
    return new JSResolvedTypeInfo(myDeclaration == null ? List.of() : List.of(myDeclaration));
  }

  @Override
  protected boolean isEquivalentToWithSameClass(JSType type, ProcessingContext context, boolean allowResolve) {
    return ((JSTypeImpl)type).myDeclaration == myDeclaration;
  }

  @Override
  protected int hashCodeImpl() {
    return System.identityHashCode(myDeclaration);
  }

  @Override
  protected void buildTypeTextImpl(TypeTextFormat format, JSTypeTextBuilder builder) {
    builder.append(myDeclaration instanceof PsiNamedElement named && named.getName() != null ? named.getName() : "any");
  }
}
