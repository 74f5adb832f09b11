/*
 * Holds the settings a Go lookup item is built from, filled by chained setters that each return
 * this same object and read back by matching getters. The lookup string, insert handler and import
 * start as null and may be set back to null. The other lookup strings start as an empty immutable
 * list and stay non-null.
 */
package com.selradex.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.selradex.codeInsight.imports.GoImport;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How a Go lookup item is made: what it is looked up by, how it inserts, and the import it needs. */
public final class GoLookupElementOptions {
  private String myLookupString;
  /**
   * The setter stores the caller's collection itself, so later changes to that collection show
   * through the getter.
   */
  private Collection<String> myOtherLookupStrings = List.of();
  private InsertHandler<LookupElement> myInsertHandler;
  private GoImport myImport;

  @NotNull
  public GoLookupElementOptions setLookupString(@Nullable String lookupString) {
    myLookupString = lookupString;
    return this;
  }

  @NotNull
  public GoLookupElementOptions setOtherLookupStrings(@NotNull Collection<String> otherLookupStrings) {
    myOtherLookupStrings = otherLookupStrings;
    return this;
  }

  @NotNull
  public GoLookupElementOptions setInsertHandler(@Nullable InsertHandler<LookupElement> insertHandler) {
    myInsertHandler = insertHandler;
    return this;
  }

  @NotNull
  public GoLookupElementOptions setImport(@Nullable GoImport goImport) {
    myImport = goImport;
    return this;
  }

  @Nullable
  public String getLookupString() {
    return myLookupString;
  }

  @NotNull
  public Collection<String> getOtherLookupStrings() {
    return myOtherLookupStrings;
  }

  @Nullable
  public InsertHandler<LookupElement> getInsertHandler() {
    return myInsertHandler;
  }

  @Nullable
  public GoImport getImport() {
    return myImport;
  }
}
