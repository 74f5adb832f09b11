// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

public final class UsageViewUtil {
  /**
   * The kind of [element] in words, for messages: from the name of its element interface ("GoTypeSpec" reads
   * "type spec"), as no find-usages provider describes it in the stand-in host.
   */
  public static String getType(PsiElement element) {
    Class<?> kind = element.getClass();
    for (Class<?> i : kind.getInterfaces()) {
      if (PsiElement.class.isAssignableFrom(i)) {
        kind = i;
        break;
      }
    }
    String name = kind.getSimpleName().replaceFirst("^(Go|Psi)", "").replaceFirst("Impl$", "");
    return name.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
  }

  /** The element's name, qualified where it has a qualified name. */
  public static String getLongName(PsiElement element) {
    if (element instanceof com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement q && q.getQualifiedName() != null) return q.getQualifiedName();
    return element instanceof com.intellij.psi.PsiNamedElement named ? named.getName() : element.getText();
  }

  /** The usages without those at the same element and range. */
  public static UsageInfo[] removeDuplicatedUsages(UsageInfo[] usages) {
    java.util.List<UsageInfo> result = new java.util.ArrayList<>();
    for (UsageInfo usage : usages) {
      if (result.stream().noneMatch(u -> u.getElement() == usage.getElement() && java.util.Objects.equals(u.getRangeInElement(), usage.getRangeInElement()))) {
        result.add(usage);
      }
    }
    return result.toArray(new UsageInfo[0]);
  }
}
