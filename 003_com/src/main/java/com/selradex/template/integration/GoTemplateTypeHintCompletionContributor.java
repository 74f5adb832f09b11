/*
 * Offers Go type names as completions inside template comments that carry a type hint, and
 * rewrites the chosen item into an "importPath.TypeName" hint. beforeCompletion first widens the
 * replacement range to the end of the comment's value text. addCompletions then parses the hint
 * text before the caret into an import path and walks every type key in the stub index, offering
 * each spec whose package path starts with that path. adjustMatcher makes the typed prefix start
 * after the hint prefix and any whitespace. When an item is chosen, HANDLER commits the document
 * and overwrites the old hint up to the identifier end offset with the new one.
 */
package com.selradex.template.integration;

import com.selradex.codeInsight.imports.GoImport;
import com.selradex.completion.GoCompletionUtil;
import com.selradex.completion.GoLookupElementOptions;
import com.selradex.psi.GoTypeSpec;
import com.selradex.psi.impl.GoPsiImplUtil;
import com.selradex.stubs.index.GoTypesIndex;
import com.selradex.template.psi.GoTemplateEmptyStatement;
import com.selradex.template.psi.GoTemplateFile;
import com.selradex.vendor.GoVendoringUtil;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.ProcessingContext;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.openapi.util.text.StringUtil.isEmpty;
import static com.intellij.patterns.PlatformPatterns.psiElement;
import static com.intellij.patterns.StandardPatterns.instanceOf;
import static com.intellij.util.ObjectUtils.tryCast;

/**
 * Provides completion for type hints in Go template comments.
 *
 * <p>Completion is performed only inside comments that form an empty statement of a Go template file.
 * The text following {@code gotype:} is matched against fully-qualified Go type names,
 * and the selected type replaces it with its import path and type name.
 */
public final class GoTemplateTypeHintCompletionContributor extends CompletionContributor {
  /**
   * Shared by beforeCompletion, getImportPath and HANDLER, so all three act only on a comment in a
   * template file whose direct parent is an empty statement.
   */
  private static final PsiElementPattern.Capture<PsiComment> GO_TEMPLATE_COMMENT =
    psiElement(PsiComment.class)
      .inFile(instanceOf(GoTemplateFile.class))
      .withParent(psiElement(GoTemplateEmptyStatement.class));

  /**
   * Runs after the lookup string has been inserted, which is why the document is committed first:
   * findElementAt must see PSI that matches the edited text. It acts only when the position is
   * still such a comment and the item carries both a GoImport and a GoTypeSpec; otherwise the
   * default insertion is left as is.
   */
  private static final InsertHandler<LookupElement> HANDLER = (context, item) -> {
    PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getEditor().getDocument());
    PsiElement position = context.getFile().findElementAt(context.getStartOffset());
    GoImport goImport = item.getUserData(GoCompletionUtil.GO_IMPORT_KEY);
    GoTypeSpec typeSpec = tryCast(item.getPsiElement(), GoTypeSpec.class);
    if (GO_TEMPLATE_COMMENT.accepts(position) && goImport != null && typeSpec != null) {
      assert position != null;
      Document document = context.getDocument();
      // For example, import path "net/http" and type "Request" give "net/http.Request".
      String newHint = goImport.getImportPath() + "." + typeSpec.getName();
      // This end offset comes from the replacement offset set in beforeCompletion, so any leftover
      // hint text after the caret is overwritten rather than kept.
      int oldHintEnd = context.getOffset(CompletionInitializationContext.IDENTIFIER_END_OFFSET);
      document.replaceString(context.getStartOffset(), oldHintEnd, newHint);
      // The caret lands right after the new hint, for example 16 characters past the start offset
      // for "net/http.Request".
      context.getEditor().getCaretModel().moveToOffset(context.getStartOffset() + newHint.length());
    }
  };

  public GoTemplateTypeHintCompletionContributor() {
    // The pattern matches every element in a template file; getImportPath does the real filtering
    // and returns null outside hint comments, so nothing is added there.
    extend(CompletionType.BASIC,
           psiElement()
             .inFile(instanceOf(GoTemplateFile.class)),
           new CompletionProvider<>() {
             @Override
             protected void addCompletions(@NotNull CompletionParameters parameters,
                                           @NotNull ProcessingContext context,
                                           @NotNull CompletionResultSet result) {
               PsiElement position = parameters.getPosition();
               String importPath = getImportPath(position, parameters.getOffset());
               if (importPath != null) {
                 boolean vendoringEnabled = GoVendoringUtil.isVendoringEnabled(parameters.getOriginalFile());
                 Project project = position.getProject();
                 // Every type name in the project's index is scanned. Each one is then resolved in
                 // the all-scope, which includes libraries, and filtered by import path only
                 // afterwards.
                 Collection<String> types = StubIndex.getInstance().getAllKeys(GoTypesIndex.KEY, project);
                 GlobalSearchScope scope = GlobalSearchScope.allScope(project);
                 // The matcher is replaced before the loop, so every added element is matched
                 // against the text after the hint prefix rather than the default identifier
                 // prefix.
                 result = adjustMatcher(parameters, result, position);
                 for (String type : types) {
                   Collection<GoTypeSpec> specs = GoTypesIndex.find(type, project, scope, null);
                   for (GoTypeSpec spec : specs) {
                     String path = spec.getContainingFile().getImportPath(vendoringEnabled);
                     // This is a plain string prefix test, so a partial path such as "net/ht"
                     // already matches packages under "net/http".
                     if (path != null && path.startsWith(importPath)) {
                       String packageName = GoPsiImplUtil.sanitizePackageName(path);
                       // If the sanitized package name is empty, the bare type name is shown. The
                       // full "path.Type" form is kept as a second lookup string, so typing the
                       // import path also matches.
                       String lookupString = isEmpty(packageName) ? type : packageName + "." + type;
                       var goImport = new GoImport(path);
                       var options = new GoLookupElementOptions().setLookupString(lookupString).
                         setOtherLookupStrings(Collections.singleton(path + "." + type)).
                         setInsertHandler(HANDLER).
                         setImport(goImport);
                       result.addElement(GoCompletionUtil.createTypeLookupElement(spec, options));
                     }
                   }
                 }
               }
             }
           });
  }

  /**
   * Sets the replacement offset in document coordinates: the comment's start plus the end of its
   * value range, which is relative to the element. For example, a comment at 100 with a value
   * range ending at 20 gives 120.
   */
  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    super.beforeCompletion(context);
    PsiElement at = context.getFile().findElementAt(context.getStartOffset());
    if (GO_TEMPLATE_COMMENT.accepts(at)) {
      assert at != null;
      context.setReplacementOffset(at.getTextRange().getStartOffset() +
                                   ElementManipulators.getValueTextRange(at).getEndOffset());
    }
  }

  /**
   * Restarts prefix matching from the first non-whitespace character after the type hint prefix.
   */
  @NotNull
  private static CompletionResultSet adjustMatcher(@NotNull CompletionParameters parameters,
                                                   @NotNull CompletionResultSet result,
                                                   @NotNull PsiElement at) {
    // Without the hint prefix in the comment, the default matcher is kept.
    String text = at.getText();
    int hintIndex = text.indexOf(GoTemplateUtil.TYPE_HINT_PREFIX);
    if (hintIndex == -1) return result;
    int hintEnd = hintIndex + GoTemplateUtil.TYPE_HINT_PREFIX.length();
    int startOffset = at.getTextRange().getStartOffset() + hintEnd +
                      StringUtil.findFirst(text.subSequence(hintEnd, text.length()), c -> !Character.isWhitespace(c));
    String newPrefix = parameters.getEditor().getDocument().getText(TextRange.create(startOffset, parameters.getOffset()));
    return result.withPrefixMatcher(GoCompletionUtil.createPrefixMatcher(newPrefix));
  }

  @Nullable
  private static String getImportPath(@NotNull PsiElement position, int offset) {
    if (!GO_TEMPLATE_COMMENT.accepts(position)) return null;
    // The substring index is the caret offset made relative to the comment, so only the hint text
    // typed before the caret is parsed.
    String prefix = position.getText().substring(0, offset - position.getTextOffset());
    GoTemplateDotTypeHint hint = GoTemplateTypeHintUtils.parseTypeHintFromCommentText(prefix);
    return hint != null ? hint.getImportPath() : null;
  }
}
