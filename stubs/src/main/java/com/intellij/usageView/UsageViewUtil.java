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
}
