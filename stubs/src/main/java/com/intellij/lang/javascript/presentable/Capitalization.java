// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.lang.javascript.presentable;

/** How a presented word starts. */
public enum Capitalization { UpperCase, LowerCase }
