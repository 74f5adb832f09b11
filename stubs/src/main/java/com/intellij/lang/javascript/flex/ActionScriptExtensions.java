// Stand-in for the ActionScript/Flex language framework: only the members this project calls.
package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.List;

/** ActionScript support; the stand-in host has none, so there are no imports to optimize. */
public class ActionScriptExtensions {
  private static final ActionScriptExtensions INSTANCE = new ActionScriptExtensions();

  public static ActionScriptExtensions getInstance() {
    return INSTANCE;
  }

  public Collection<FormatFixer> optimizeImports(PsiFile file) {
    return List.of();
  }
}
