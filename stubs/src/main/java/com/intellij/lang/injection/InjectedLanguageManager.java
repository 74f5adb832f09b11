// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** The stand-in host injects no languages: every file is its own top-level file and offsets stay. */
public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  public static InjectedLanguageManager getInstance(Project project) {
    return INSTANCE;
  }

  /** The host an injected element lives in; the stand-in host injects nothing, so there is none. */
  public PsiElement getInjectionHost(PsiElement element) {
    return null;
  }

  public PsiFile getTopLevelFile(PsiElement element) {
    return element == null ? null : element.getContainingFile();
  }

  /** The injected element at the host offset; the stand-in host injects nothing, so there is none. */
  public PsiElement findInjectedElementAt(PsiFile hostFile, int hostDocumentOffset) {
    return null;
  }

  /** The host range of an injected range; with no injections ranges stay. */
  public com.intellij.openapi.util.TextRange injectedToHost(PsiElement injectedContext, com.intellij.openapi.util.TextRange injectedTextRange) {
    return injectedTextRange;
  }

  public int injectedToHost(PsiElement injectedContext, int injectedOffset) {
    return injectedOffset;
  }
}
