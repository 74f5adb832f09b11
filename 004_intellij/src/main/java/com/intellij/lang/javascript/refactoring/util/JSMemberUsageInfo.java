package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiReference;
import com.intellij.refactoring.util.MoveRenameUsageInfo;

/** A usage of a moved member; qualifierClass is the class its reference is to be qualified with, null to keep it as written. */
public class JSMemberUsageInfo extends MoveRenameUsageInfo {
  public final JSClass qualifierClass;

  public JSMemberUsageInfo(JSAttributeListOwner member, JSReferenceExpression ref, JSClass qualifierClass, PsiReference reference) {
    super(ref, member);
    this.qualifierClass = qualifierClass;
  }
}
