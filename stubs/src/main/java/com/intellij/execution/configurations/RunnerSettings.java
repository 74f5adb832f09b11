// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.execution.configurations;

/** Settings a program runner keeps per configuration. */
public interface RunnerSettings {
}
