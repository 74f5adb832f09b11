package com.selradex.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.selradex.codeInsight.imports.GoImport;
import com.selradex.psi.GoTypeSpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Helpers shared by the Go completion contributors. */
public final class GoCompletionUtil {
  /** The import a lookup item needs when inserted. */
  public static final Key<GoImport> GO_IMPORT_KEY = Key.create("GO_IMPORT_KEY");

  private GoCompletionUtil() {
  }

  /** Commits the document and gives the element at the caret, or the one just before it when the caret is at whitespace or the end. */
  @Nullable
  public static PsiElement commitAndGetElementAtCaret(@NotNull InsertionContext context) {
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
    int offset = context.getEditor().getCaretModel().getOffset();
    PsiElement at = context.getFile().findElementAt(offset);
    if ((at == null || at instanceof PsiWhiteSpace) && offset > 0) at = context.getFile().findElementAt(offset - 1);
    return at;
  }

  /** Names match when they start with [prefix], ignoring case. */
  @NotNull
  public static PrefixMatcher createPrefixMatcher(@NotNull String prefix) {
    return new PlainPrefixMatcher(prefix, true);
  }

  /** A lookup item for a type, looked up by the options' strings (the type's name when none is given), holding the import it needs. */
  @NotNull
  public static LookupElement createTypeLookupElement(@NotNull GoTypeSpec spec, @NotNull GoLookupElementOptions options) {
    String name = options.getLookupString() != null ? options.getLookupString() : spec.getName();
    LookupElementBuilder builder = LookupElementBuilder.create(spec, name).withLookupStrings(options.getOtherLookupStrings());
    if (options.getInsertHandler() != null) builder = builder.withInsertHandler(options.getInsertHandler());
    if (options.getImport() != null) {
      builder = builder.withTypeText(options.getImport().getImportPath());
      builder.putUserData(GO_IMPORT_KEY, options.getImport());
    }
    return builder;
  }
}
