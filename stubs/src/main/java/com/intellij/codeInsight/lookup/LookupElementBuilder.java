// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

import java.awt.Color;

/** An immutable lookup item: each with* call gives a changed copy. */
public final class LookupElementBuilder extends LookupElement {
  private final Object object;
  private final String lookupString;
  private String presentableText;
  private String typeText;
  private Color itemTextForeground;
  private InsertHandler<LookupElement> insertHandler;
  private AutoCompletionPolicy autoCompletionPolicy = AutoCompletionPolicy.SETTINGS_DEPENDENT;
  private java.util.Set<String> allLookupStrings;
  private LookupElementRenderer<LookupElement> renderer;
  private LookupElementRenderer<LookupElement> expensiveRenderer;

  private LookupElementBuilder(Object object, String lookupString) {
    this.object = object;
    this.lookupString = lookupString;
    this.presentableText = lookupString;
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(lookupString, lookupString);
  }

  public static LookupElementBuilder create(Object object, String lookupString) {
    return new LookupElementBuilder(object, lookupString);
  }

  public static LookupElementBuilder create(Object object) {
    return new LookupElementBuilder(object, String.valueOf(object));
  }

  private LookupElementBuilder copy() {
    LookupElementBuilder copy = new LookupElementBuilder(object, lookupString);
    copy.presentableText = presentableText;
    copy.typeText = typeText;
    copy.itemTextForeground = itemTextForeground;
    copy.insertHandler = insertHandler;
    copy.autoCompletionPolicy = autoCompletionPolicy;
    copy.allLookupStrings = allLookupStrings;
    copy.renderer = renderer;
    copy.expensiveRenderer = expensiveRenderer;
    return copy;
  }

  public LookupElementBuilder withPresentableText(String text) {
    LookupElementBuilder copy = copy();
    copy.presentableText = text;
    return copy;
  }

  /**
   * The grayed flag is ignored in this stub, unlike the platform, which keeps it and shows the
   * type text in gray when it is true.
   */
  public LookupElementBuilder withTypeText(String text, boolean grayed) {
    return withTypeText(text);
  }

  public LookupElementBuilder withTypeText(String text) {
    LookupElementBuilder copy = copy();
    copy.typeText = text;
    return copy;
  }

  public LookupElementBuilder withItemTextForeground(Color color) {
    LookupElementBuilder copy = copy();
    copy.itemTextForeground = color;
    return copy;
  }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElement> handler) {
    LookupElementBuilder copy = copy();
    copy.insertHandler = (InsertHandler<LookupElement>)handler;
    return copy;
  }

  public LookupElement withAutoCompletionPolicy(AutoCompletionPolicy policy) {
    LookupElementBuilder copy = copy();
    copy.autoCompletionPolicy = policy;
    return copy;
  }

  @Override
  public String getLookupString() {
    return lookupString;
  }

  @Override
  public Object getObject() {
    return object;
  }

  public String getPresentableText() {
    return presentableText;
  }

  public String getTypeText() {
    return typeText;
  }

  public Color getItemTextForeground() {
    return itemTextForeground;
  }

  public AutoCompletionPolicy getAutoCompletionPolicy() {
    return autoCompletionPolicy;
  }

  @Override
  public void handleInsert(InsertionContext context) {
    if (insertHandler != null) insertHandler.handleInsert(context, this);
  }

  /** A copy looked up by [lookupString] instead, keeping the other lookup strings. */
  public LookupElementBuilder withBaseLookupString(String lookupString) {
    LookupElementBuilder copy = new LookupElementBuilder(object, lookupString);
    LookupElementBuilder source = copy();
    copy.presentableText = source.presentableText;
    copy.typeText = source.typeText;
    copy.itemTextForeground = source.itemTextForeground;
    copy.insertHandler = source.insertHandler;
    copy.autoCompletionPolicy = source.autoCompletionPolicy;
    copy.renderer = source.renderer;
    copy.expensiveRenderer = source.expensiveRenderer;
    copy.allLookupStrings = new java.util.LinkedHashSet<>(getAllLookupStrings());
    copy.allLookupStrings.add(lookupString);
    return copy;
  }

  /** A copy also found by [another] lookup string. */
  public LookupElementBuilder withLookupString(String another) {
    return withLookupStrings(java.util.List.of(another));
  }

  public LookupElementBuilder withLookupStrings(java.util.Collection<String> strings) {
    LookupElementBuilder copy = copy();
    copy.allLookupStrings = new java.util.LinkedHashSet<>(getAllLookupStrings());
    copy.allLookupStrings.addAll(strings);
    return copy;
  }

  @Override
  public java.util.Set<String> getAllLookupStrings() {
    return allLookupStrings != null ? java.util.Collections.unmodifiableSet(allLookupStrings) : super.getAllLookupStrings();
  }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withRenderer(LookupElementRenderer<? super LookupElement> renderer) {
    LookupElementBuilder copy = copy();
    copy.renderer = (LookupElementRenderer<LookupElement>)renderer;
    return copy;
  }

  public LookupElementRenderer<LookupElement> getRenderer() {
    return renderer;
  }

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withExpensiveRenderer(LookupElementRenderer<? super LookupElement> renderer) {
    LookupElementBuilder copy = copy();
    copy.expensiveRenderer = (LookupElementRenderer<LookupElement>)renderer;
    return copy;
  }

  public LookupElementRenderer<LookupElement> getExpensiveRenderer() {
    return expensiveRenderer;
  }
}
