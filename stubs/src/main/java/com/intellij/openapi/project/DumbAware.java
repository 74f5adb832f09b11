// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.project;

/** Marks what may run while indexes are being built. */
public interface DumbAware {
}
