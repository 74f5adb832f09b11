// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

/** The dialect-specific helpers of a JavaScript dialect; the stand-in framework has no class index or type inference. */
public class JSDialectSpecificHandlersFactory {
  private static final JSDialectSpecificHandlersFactory INSTANCE = new JSDialectSpecificHandlersFactory();

  public static JSDialectSpecificHandlersFactory forLanguage(Language language) {
    return INSTANCE;
  }

  /** The type the context expects of [expression]; without type inference none is known. */
  public static JSType findExpectedType(JSExpression expression) {
    return null;
  }

  public ClassResolver getClassResolver() {
    return new ClassResolver();
  }

  /** Finds classes by qualified name; the stand-in framework indexes no classes. */
  public static class ClassResolver {
    public PsiElement findClassByQName(String qName, GlobalSearchScope scope) {
      return null;
    }
  }
}
