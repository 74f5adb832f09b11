// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

/** A reference over a range of its element. */
public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private final TextRange rangeInElement;
  private final boolean soft;

  protected PsiReferenceBase(T element, TextRange rangeInElement, boolean soft) {
    myElement = element;
    this.rangeInElement = rangeInElement;
    this.soft = soft;
  }

  protected PsiReferenceBase(T element, TextRange rangeInElement) {
    this(element, rangeInElement, false);
  }

  @Override
  public T getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    return rangeInElement;
  }

  @Override
  public boolean isSoft() {
    return soft;
  }

  /** A reference with several targets; resolve gives the only one, or null. */
  public abstract static class Poly<T extends PsiElement> extends PsiReferenceBase<T> implements PsiPolyVariantReference {
    protected Poly(T element, TextRange rangeInElement, boolean soft) {
      super(element, rangeInElement, soft);
    }

    @Override
    public PsiElement resolve() {
      ResolveResult[] results = multiResolve(false);
      return results.length == 1 ? results[0].getElement() : null;
    }
  }

  /** A reference whose target is known when it is made. */
  public static class Immediate<T extends PsiElement> extends PsiReferenceBase<T> {
    private final PsiElement target;

    public Immediate(T element, TextRange rangeInElement, PsiElement target) {
      super(element, rangeInElement, false);
      this.target = target;
    }

    @Override
    public PsiElement resolve() {
      return target;
    }
  }
}
