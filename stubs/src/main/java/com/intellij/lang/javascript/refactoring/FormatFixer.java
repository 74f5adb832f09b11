// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.util.ArrayList;
import java.util.List;

/** Reformats a range of elements after a change. */
public class FormatFixer {
  /** How much is reformatted. */
  public enum Mode { Reformat, ReformatExactRange, FirstLinebreak }

  private final PsiElement first;
  private final PsiElement last;
  private final Mode mode;

  private FormatFixer(PsiElement first, PsiElement last, Mode mode) {
    this.first = first;
    this.last = last;
    this.mode = mode;
  }

  public static FormatFixer create(PsiElement element, Mode mode) {
    return new FormatFixer(element, element, mode);
  }

  public static FormatFixer create(PsiElement first, PsiElement last, Mode mode) {
    return new FormatFixer(first, last, mode);
  }

  /** The fixers without those of the same elements. */
  public static List<FormatFixer> merge(List<? extends FormatFixer> fixers) {
    List<FormatFixer> result = new ArrayList<>();
    for (FormatFixer fixer : fixers) {
      if (result.stream().noneMatch(f -> f.first == fixer.first && f.last == fixer.last)) result.add(fixer);
    }
    return result;
  }

  public static void fixAll(List<? extends FormatFixer> fixers) {
    fixers.forEach(FormatFixer::fixFormat);
  }

  /** Reformats the elements that are still in their tree. */
  public void fixFormat() {
    if (!first.isValid() || first.getContainingFile() == null) return;
    CodeStyleManager manager = CodeStyleManager.getInstance(first.getProject());
    manager.reformat(first);
    if (last != first && last.isValid()) manager.reformat(last);
  }
}
