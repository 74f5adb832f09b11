// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template;

/** The value of a live template variable. */
public abstract class Expression {
}
