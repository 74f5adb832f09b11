// Stand-in for the TypeScript service framework (tsserver, tsconfig): only the members this project calls.
@file:JvmName("TypeScriptServiceLookupKt")

package com.intellij.lang.typescript.compiler.languageService.ide

import com.intellij.codeInsight.lookup.LookupElement
import java.util.Collections
import java.util.WeakHashMap

private val serviceProposals: MutableSet<LookupElement> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

/** Marks a proposal as coming from the TypeScript service. */
fun <T : LookupElement?> decorateTypeScriptServiceLookupElement(element: T): T {
  if (element != null) serviceProposals += element
  return element
}
