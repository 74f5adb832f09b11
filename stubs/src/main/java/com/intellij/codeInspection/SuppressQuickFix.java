// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

/** A fix that switches an inspection off at an element. */
public interface SuppressQuickFix {
}
