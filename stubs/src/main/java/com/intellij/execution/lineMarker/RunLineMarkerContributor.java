// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.function.Function;

/** Puts run icons in the gutter next to elements. */
public abstract class RunLineMarkerContributor {
  /** What the gutter shows next to [element]; null for nothing. */
  public abstract Info getInfo(PsiElement element);

  /** A run icon, the actions it offers and its tooltip. */
  public static class Info {
    public final Icon icon;
    public final AnAction[] actions;
    public final Function<? super PsiElement, String> tooltipProvider;

    public Info(Icon icon, AnAction[] actions, Function<? super PsiElement, String> tooltipProvider) {
      this.icon = icon;
      this.actions = actions;
      this.tooltipProvider = tooltipProvider;
    }
  }
}
