/*
 * Offers completion for keys inside the backquoted tags of Go struct fields. The provider lexes
 * the tag around the caret to decide what to offer: an entry that runs the add-key intention on
 * all fields, the known tag keys, and live templates when no key has been typed yet. Picking a key
 * runs the insert handler, which appends `:""`, or starts a template whose name choices are the
 * field name rendered in each naming style. Those styles are ranked by the last used style and by
 * the styles already seen in the same struct's tags.
 */
package com.selradex.inspections.tag;

import com.selradex.completion.GoInvokeIntentionInsertHandler;
import com.selradex.i18n.GoBundle;
import com.selradex.psi.GoFieldDeclaration;
import com.selradex.psi.GoFile;
import com.selradex.psi.GoStructType;
import com.selradex.psi.GoTag;
import com.selradex.refactor.template.GoLookupExpression;
import com.selradex.refactor.template.GoTemplate;
import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.AutoCompletionPolicy;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupFocusDegree;
import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.impl.LiveTemplateLookupElementImpl;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GoTagKeyCompletionContributor extends CompletionContributor {
  public GoTagKeyCompletionContributor() {
    // Completion only runs inside raw strings that are struct tags.
    extend(CompletionType.BASIC, GoTagUtil.RAW_STRING_IN_STRUCT_TAG, new GoTagAddKeyCompletionProvider());
  }

  // Returns null when the offset is not inside a backquoted tag, and a Ref holding null when it is inside but not within any token.
  @Nullable
  private static Ref<IElementType> getTagToken(@NotNull String text, int offset) {
    int tagStart = StringUtil.lastIndexOf(text, '`', 0, offset);
    if (tagStart < 0) return null;
    int tagEnd = StringUtil.indexOf(text, '`', offset);
    if (tagEnd < 0) return null;
    GoTagLexer lexer = new GoTagLexer();
    // The lexer sees only the text between the two backquotes, so token offsets are relative; for
    // text x `js` y at offset 4, tagStart is 2, the lexed text is js and the relative caret is 1.
    lexer.start(text.substring(tagStart + 1, tagEnd), 0, tagEnd - tagStart - 1);
    int relativeCaretOffset = offset - tagStart - 1;
    for (IElementType token; (token = lexer.getTokenType()) != null; lexer.advance()) {
      int tokenStart = lexer.getTokenStart();
      int tokenEnd = lexer.getTokenEnd();
      // The range is half-open, so a caret sitting exactly at a token's end falls to the next
      // token, or gives Ref(null) after the last one.
      if (tokenStart <= relativeCaretOffset && relativeCaretOffset < tokenEnd) {
        return Ref.create(token);
      }
    }
    return Ref.create(null);
  }

  // Returns the first non-space character at or before the offset, or -1 if there is none.
  private static int skipSpacesBackward(@NotNull CharSequence text, int offset) {
    // A caller passing offset - 1 at the start of the text gives -1 here, so the loop is skipped
    // and -1 is returned.
    for (int i = offset; i >= 0; --i) {
      char c = text.charAt(i);
      if (c != ' ') return c;
    }
    return -1;
  }

  /**
   * Walks back from the caret to the nearest space, backquote or double quote and returns the text
   * after it; for `json:"a" ya with the caret at the end this is ya. Returns null when no such
   * delimiter exists.
   */
  @Nullable
  private static String getTagKeyPrefix(@NotNull String text, int offset) {
    for (int i = offset - 1; i >= 0; --i) {
      int c = text.charAt(i);
      if (c == ' ' || c == '`' || c == '"') {
        return text.substring(i + 1, offset);
      }
    }
    return null;
  }

  private static class GoTagAddKeyCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Nothing is offered while the add-key intention is running on this file.
      if (GoTagAddKeyIntention.isInProgress(parameters.getOriginalFile())) return;
      Editor editor = parameters.getEditor();
      Document document = editor.getDocument();
      String text = document.getText();
      int offset = parameters.getOffset();
      Ref<IElementType> token = getTagToken(text, offset);
      // Skips completion outside a tag and inside a tag value, where a key would not belong.
      if (token == null || token.get() == GoTagToken.VALUE) return;
      int prevNonSpace = skipSpacesBackward(text, offset - 1);
      // The add-to-all-fields entry appears only right after the opening backquote or the closing
      // quote of a previous value, that is, where a new key starts. Priority 5 lifts it above the
      // plain key entries.
      if (prevNonSpace == '"' || prevNonSpace == '`') {
        result.addElement(PrioritizedLookupElement.withPriority(
          LookupElementBuilder
            .create(GoBundle.message("go.completion.add.tag.key.to.all.fields"))
            .withInsertHandler(new GoInvokeIntentionInsertHandler(new GoTagAddKeyIntention()))
            .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE),
          5));
      }
      String tagKeyPrefix = getTagKeyPrefix(text, offset);
      if (tagKeyPrefix != null) {
        // Matching is redone against the text since the delimiter, so characters such as a hyphen
        // that are typed in a key still narrow the list.
        result = result.withPrefixMatcher(new PlainPrefixMatcher(tagKeyPrefix, false));
        for (Map.Entry<String, GoTagValueCompletionContributor.Options> entry : GoTagValueCompletionContributor.OPTIONS.entrySet()) {
          result.addElement(LookupElementBuilder.create(entry.getKey())
                              .withInsertHandler(new GoTagKeyInsertHandler(entry.getKey(), entry.getValue()))
                              .withAutoCompletionPolicy(AutoCompletionPolicy.NEVER_AUTOCOMPLETE));
        }
        // Live templates are offered only when no key characters have been typed yet.
        if (StringUtil.isEmpty(tagKeyPrefix)) {
          PsiFile file = parameters.getPosition().getContainingFile();
          List<TemplateImpl> templates = TemplateManagerImpl.listApplicableTemplates(TemplateActionContext.expanding(file, editor));
          for (TemplateImpl template : templates) {
            result.addElement(new LiveTemplateLookupElementImpl(template, false));
          }
        }
      }
    }
  }

  /**
   * Completes a chosen key into key:"value" form, using the options that describe that key.
   */
  static class GoTagKeyInsertHandler implements InsertHandler<LookupElement> {
    private final String myKey;
    private final GoTagValueCompletionContributor.Options myTagOptions;

    private GoTagKeyInsertHandler(@NotNull String key, @NotNull GoTagValueCompletionContributor.Options options) {
      myKey = key;
      myTagOptions = options;
    }

    @Override
    public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
      Document document = context.getDocument();
      // If a colon already follows the key, its value is kept and nothing is added.
      if (context.getTailOffset() < document.getTextLength() && document.getText().charAt(context.getTailOffset()) == ':') return;
      String fieldNameForTag = getFieldNameForTag(context);
      // Keys whose value starts with the field name get a template of name choices; if the field
      // name is unknown, the plain path is taken.
      if (myTagOptions.isStartsWithFieldName() && StringUtil.isNotEmpty(fieldNameForTag)) {
        Map<String, GoTagFieldNameStyle> variants = new LinkedHashMap<>();
        for (GoTagFieldNameStyle style : getSortedStyles(context)) {
          // putIfAbsent keeps the higher-ranked style when two styles render the same text, so the
          // lookup shows each text once.
          variants.putIfAbsent(style.apply(fieldNameForTag), style);
        }
        GoTemplate template = new GoTemplate((GoFile)context.getFile());
        template.addTextSegment(":\"");
        template.addPrimaryVariable("NAME", new GoLookupExpression(variants.keySet(), LookupFocusDegree.FOCUSED) {
          @NotNull
          @Override
          protected LookupElement createLookupElement(@NotNull String name) {
            return LookupElementBuilder.create(name).withInsertHandler(new InsertHandler<LookupElement>() {
              @Override
              public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
                // Remembering the chosen style raises that style's rank the next time a key is
                // completed.
                GoTagFieldNameStyle.setLastUsedStyle(variants.get(name));
              }
            });
          }
        });
        template.addEndVariable();
        template.addTextSegment("\"");
        // Yields key:"NAME" with NAME editable and the caret ending after it, inside the quotes.
        template.startTemplate(context.getEditor(), context.getTailOffset(), "", null);
      }
      else {
        // The offset is taken before inserting; tail plus 2 is just past :" so the caret lands
        // between the quotes.
        int caretOffset = context.getTailOffset() + 2;
        document.insertString(context.getTailOffset(), ":\"\"");
        context.getEditor().getCaretModel().moveToOffset(caretOffset);
        // Opens the popup so values can be completed at once.
        AutoPopupController.getInstance(context.getProject()).scheduleAutoPopup(context.getEditor());
      }
    }

    @NotNull
    private List<GoTagFieldNameStyle> getSortedStyles(@NotNull InsertionContext context) {
      Map<GoTagFieldNameStyle, Double> styleScore = new HashMap<>();
      // The last used style starts at 0.5, so it beats styles not seen in the struct, but a single
      // field using another style (score 1) outranks it.
      styleScore.put(GoTagFieldNameStyle.getLastUsedStyle(), 0.5);

      PsiElement at = context.getFile().findElementAt(context.getTailOffset());
      GoStructType struct = PsiTreeUtil.getParentOfType(at, GoStructType.class);
      if (struct != null) {
        for (GoFieldDeclaration field : struct.getFieldDeclarationList()) {
          GoTag tag = field.getTag();
          String tagValue = tag != null ? tag.getValue(myKey) : null;
          if (StringUtil.isNotEmpty(tagValue)) {
            // Only the name part before options counts; user_id,omitempty gives user_id.
            int comma = tagValue.indexOf(',');
            String name = comma == -1 ? tagValue : tagValue.substring(0, comma);
            GoTagFieldNameStyle style = GoTagFieldNameStyle.guessStyle(name);
            if (style != null) {
              styleScore.compute(style, (k, v) -> v != null ? (v + 1) : 1);
            }
          }
        }
      }

      // Sorts by score from highest to lowest; styles without a score count as 0.
      return ContainerUtil.sorted(
        GoTagFieldNameStyle.getStyles(), (o1, o2) -> Comparing.compare(styleScore.getOrDefault(o2, 0.0), styleScore.getOrDefault(o1, 0.0))
      );
    }

    @NotNull
    private static String getFieldNameForTag(@NotNull InsertionContext context) {
      Document document = context.getDocument();
      // Committing first makes the PSI match the text that now holds the inserted key, so the
      // element lookup at the tail offset sees it.
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(document);
      PsiElement at = context.getFile().findElementAt(context.getTailOffset());
      return StringUtil.notNullize(GoTagUtil.getFieldNameForTag(at));
    }
  }
}
