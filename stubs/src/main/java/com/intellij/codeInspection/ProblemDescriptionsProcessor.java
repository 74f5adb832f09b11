// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInspection;

/** Takes the problems of a global inspection that are not tied to a file's holder. */
public interface ProblemDescriptionsProcessor {
}
