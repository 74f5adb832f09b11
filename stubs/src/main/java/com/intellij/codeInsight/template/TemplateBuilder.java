// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.template;

/** Builds a live template over a PSI element. */
public interface TemplateBuilder {
}
