// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;

/** Makes language-neutral PSI from text. */
@Service(Service.Level.PROJECT)
public final class PsiParserFacade {
  public PsiParserFacade(Project project) {
  }

  public static PsiParserFacade getInstance(Project project) {
    return project.getService(PsiParserFacade.class);
  }

  public PsiElement createWhiteSpaceFromText(String text) {
    return new PsiWhiteSpaceImpl(text);
  }
}
