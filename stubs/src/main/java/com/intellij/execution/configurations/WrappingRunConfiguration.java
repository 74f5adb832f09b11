// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.configurations;

/** A run configuration that wraps another one (its peer) and runs it in its own way. */
public interface WrappingRunConfiguration<T extends RunConfiguration> {
  T getPeer();
}
