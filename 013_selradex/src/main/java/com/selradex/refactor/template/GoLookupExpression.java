package com.selradex.refactor.template;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupFocusDegree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A template variable offering a fixed list of names; the first one is the variable's value until another is chosen. */
public class GoLookupExpression {
  private final List<String> myNames;

  public GoLookupExpression(@NotNull Collection<String> names, @NotNull LookupFocusDegree focusDegree) {
    myNames = new ArrayList<>(names);
  }

  /** The value the variable starts with: the first name, or nothing. */
  @NotNull
  public String calculateResult() {
    return myNames.isEmpty() ? "" : myNames.get(0);
  }

  /** The names as lookup items, for choosing another value. */
  @NotNull
  public LookupElement[] calculateLookupItems() {
    return myNames.stream().map(this::createLookupElement).toArray(LookupElement[]::new);
  }

  @NotNull
  protected LookupElement createLookupElement(@NotNull String name) {
    return LookupElementBuilder.create(name);
  }
}
