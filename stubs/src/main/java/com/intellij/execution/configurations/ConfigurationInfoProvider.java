// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.configurations;

/** Gives a runner the configuration whose data it creates. */
public interface ConfigurationInfoProvider {
  RunConfiguration getConfiguration();
}
