// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.documentation;

import com.intellij.psi.PsiElement;

/** JavaScript documentation. */
public class JSDocumentationProvider {
  /** The element whose preceding comment documents [element]: the element itself here. */
  public static PsiElement findElementForWhichPreviousCommentWillBeSearched(PsiElement element, PsiElement nameIdentifier) {
    return element;
  }
}
