// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.completion;

/** How high a proposal ranks. */
public enum JSLookupPriority {
  LOCAL_SCOPE_MAX_PRIORITY, NESTING_LEVEL_1, NON_CONTEXT_KEYWORDS_PRIORITY, LOWEST_PRIORITY
}
