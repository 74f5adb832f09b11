// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.completion;

import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;

import static com.intellij.patterns.PlatformPatterns.psiElement;

/** Where JavaScript completion offers names. */
public final class JSPatternBasedCompletionContributor {
  /** The name of an object literal property. */
  public static final ElementPattern<PsiElement> PROPERTY_NAME_PATTERN = psiElement().withParent(JSProperty.class);
  /** The name of a reference such as the "b" of "a.b". */
  public static final ElementPattern<PsiElement> REFERENCE_EXPRESSION_PATTERN = psiElement().withParent(JSReferenceExpression.class);

  private JSPatternBasedCompletionContributor() {
  }
}
