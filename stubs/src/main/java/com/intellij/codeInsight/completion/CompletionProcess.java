// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.completion;

/** A running completion session. */
public interface CompletionProcess {
}
