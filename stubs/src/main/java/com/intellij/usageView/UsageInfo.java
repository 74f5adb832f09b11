// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

/** A usage found by find usages: an element. */
public class UsageInfo {
  private final PsiElement element;

  public UsageInfo(PsiElement element) {
    this.element = element;
  }

  private int startOffset = -1;
  private int endOffset = -1;
  private boolean nonCodeUsage;

  /** A usage at [startOffset, endOffset) within [element]; [isNonCodeUsage] for one in a comment or string. */
  public UsageInfo(PsiElement element, int startOffset, int endOffset, boolean isNonCodeUsage) {
    this(element);
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    nonCodeUsage = isNonCodeUsage;
  }

  /** The usage's range within its element; null when it covers the element. */
  public com.intellij.openapi.util.TextRange getRangeInElement() {
    return startOffset < 0 ? null : new com.intellij.openapi.util.TextRange(startOffset, endOffset);
  }

  public boolean isNonCodeUsage() {
    return nonCodeUsage;
  }

  public PsiElement getElement() {
    return element;
  }

  /** The reference the usage is made through, or null when the element is no reference. */
  public com.intellij.psi.PsiReference getReference() {
    return element == null ? null : element.getReference();
  }

  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];
}
