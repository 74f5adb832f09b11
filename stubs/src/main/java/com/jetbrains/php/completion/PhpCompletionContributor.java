// Stand-in for the PHP language framework: only the members this project calls.
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

public final class PhpCompletionContributor {
  /** The anonymous class of the name "__anonymous@OFFSET": the class starting at that offset of the file. */
  public static PhpNamedElement findAnonymousClass(PsiElement context, String fqn) {
    int offset = Integer.parseInt(fqn.substring("__anonymous@".length()));
    return PsiTreeUtil.findElementOfClassAtOffset(context.getContainingFile(), offset, PhpClass.class, true);
  }

  public static final class PhpStringLiteralClassesCompletionProvider {
    /** Offers the names of the classes declared in the project's PHP files. */
    public static void addCompletions(CompletionParameters parameters, CompletionResultSet result) {
      if (!(parameters.getOriginalFile() instanceof PhpFile file)) return;
      for (PhpNamedElement element : file.getTopLevelDefs().values()) {
        if (element instanceof PhpClass aClass) result.addElement(LookupElementBuilder.create(aClass.getFQN()));
      }
    }
  }
}
