// Stand-in for the PolySymbols framework: only the members this project calls.
package com.intellij.polySymbols;

/** A kind of symbols: a namespace and a kind name within it. */
public record PolySymbolKind(String namespace, String kindName) {
}
