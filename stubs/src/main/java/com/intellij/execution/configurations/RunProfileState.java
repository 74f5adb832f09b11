// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.configurations;

/** The prepared state of one run. */
public interface RunProfileState {
}
