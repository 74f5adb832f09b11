// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collection;

/** Reformats code by the language's formatter. The stand-in host has no formatters: text is left as it is. */
@Service(Service.Level.PROJECT)
public final class CodeStyleManager {
  public CodeStyleManager(Project project) {
  }

  public static CodeStyleManager getInstance(Project project) {
    return project.getService(CodeStyleManager.class);
  }

  public PsiElement reformat(PsiElement element) {
    return element;
  }

  public void reformatText(PsiFile file, Collection<? extends TextRange> ranges) {
  }

  /** Runs [action]; the stand-in formats only when asked, so nothing is to be switched off. */
  public <T> T performActionWithFormatterDisabled(com.intellij.openapi.util.Computable<T> action) {
    return action.compute();
  }

  /** Reformats a node just added under [block]. */
  public void reformatNewlyAddedElement(com.intellij.lang.ASTNode block, com.intellij.lang.ASTNode addedElement) {
    reformat(addedElement.getPsi());
  }
}
