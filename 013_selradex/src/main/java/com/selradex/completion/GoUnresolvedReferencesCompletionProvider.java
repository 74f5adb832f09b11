/*
 * Suggests completion names taken from the identifiers of unqualified references in the current Go
 * file that resolve to nothing. It walks the file's whole PSI tree once per completion request and
 * adds a plain lookup string for each such reference. Non-Go files and files longer than the size
 * cap are skipped.
 */
package com.selradex.completion;

import com.selradex.psi.GoFile;
import com.selradex.psi.GoReferenceExpression;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

// Offers the names of unqualified references that do not resolve anywhere in the file as completion variants
class GoUnresolvedReferencesCompletionProvider extends CompletionProvider<CompletionParameters> {
  /**
   * Cap on file length in characters, because the walk calls resolve() on every unqualified
   * reference in the file.
   */
  private static final int MAX_SCOPE_SIZE_TO_SEARCH_UNRESOLVED = 500_000;

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    PsiFile file = parameters.getOriginalFile();
    if (!(file instanceof GoFile) || file.getTextLength() > MAX_SCOPE_SIZE_TO_SEARCH_UNRESOLVED) return;
    file.accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement e) {
        // Qualified references such as pkg.Name are skipped, so only bare identifiers are checked.
        if (e instanceof GoReferenceExpression && ((GoReferenceExpression)e).getQualifier() == null) {
          boolean unresolved = ((GoReferenceExpression)e).resolve() == null;
          if (unresolved) {
            String text = ((GoReferenceExpression)e).getIdentifier().getText();
            result.addElement(LookupElementBuilder.create(text));
          }
        }
        // Without this call the visitor would not descend into child elements, and nested
        // references would never be reached.
        super.visitElement(e);
      }
    });
  }
}
