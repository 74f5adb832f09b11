// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;

import java.util.function.Function;

public final class JSLookupUtilImpl {
  /** A proposal named [name] for [element], rendered with its type; [customizer] has the last word. */
  public static LookupElement createPrioritizedLookupItem(Object item, String name, PsiElement element, JSLookupPriority priority,
                                                          boolean bold, JSLookupContext context, boolean quoted, boolean optionalChain,
                                                          String similarName, String typeText,
                                                          Function<LookupElementBuilder, LookupElementBuilder> customizer) {
    LookupElementBuilder builder = LookupElementBuilder.create(element != null ? element : item, name)
      .withRenderer(new JSLookupElementRenderer(name, typeText, similarName));
    return customizer.apply(builder);
  }
}
