// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.diagnostic;

/** Marks exceptions that steer control flow and are not to be logged. */
public interface ControlFlowException {
}
