// Stand-in for the PolySymbols framework: only the members this project calls.
package com.intellij.polySymbols.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.polySymbols.PolySymbolKind;

import java.util.Arrays;
import java.util.Set;

/** Symbol completion providers, which may keep other completion from offering symbols of some kinds. */
public abstract class PolySymbolsCompletionProviderBase {
  private static final Key<Set<PolySymbolKind>> PREVENTED_KINDS = Key.create("polySymbols.preventedCompletionKinds");

  /** Whether a provider of this session kept completion of any of [kinds] to itself. */
  public static boolean isFurtherCodeCompletionPreventedFor(CompletionParameters parameters, PolySymbolKind... kinds) {
    Set<PolySymbolKind> prevented = parameters.getProcess() instanceof UserDataHolder holder ? holder.getUserData(PREVENTED_KINDS) : null;
    return prevented != null && Arrays.stream(kinds).anyMatch(prevented::contains);
  }
}
