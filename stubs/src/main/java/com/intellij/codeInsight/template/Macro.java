// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template;

/** A function of a live template variable. */
public abstract class Macro {
}
