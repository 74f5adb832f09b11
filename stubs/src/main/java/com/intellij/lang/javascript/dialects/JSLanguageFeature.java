// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.dialects;

/** Language features a dialect may have. */
public enum JSLanguageFeature { TYPES }
