// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.documentation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class JSDocumentationUtils {
  /** A leaf stands for the element it is part of; other elements stand for themselves. */
  public static PsiElement getOriginalElementOrParentIfLeaf(PsiElement element) {
    if (element == null) return null;
    PsiElement parent = element.getParent();
    boolean leaf = element.getChildren().length == 0;
    return leaf && parent != null && !(parent instanceof PsiFile) ? parent : element;
  }

  /** The comment right before [element] (whitespace skipped), or null. */
  public static com.intellij.psi.PsiComment findDocComment(PsiElement element) {
    PsiElement previous = element.getPrevSibling();
    while (previous instanceof com.intellij.psi.PsiWhiteSpace) previous = previous.getPrevSibling();
    return previous instanceof com.intellij.psi.PsiComment comment ? comment : null;
  }

  /** Adds tags to a doc comment; the stand-in framework cannot rewrite comments. */
  public static void createOrUpdateTagsInDocComment(com.intellij.psi.PsiComment comment, java.util.List<String> tags, Object params, Object type) {
    throw new UnsupportedOperationException("the stand-in JavaScript framework has no parser for doc comments");
  }
}
