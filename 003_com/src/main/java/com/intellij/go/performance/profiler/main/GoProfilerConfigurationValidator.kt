/*
 * Decides whether a run configuration can be profiled: it must be a Go application configuration
 * that is both buildable and runnable, and it must not resolve to a named run target.
 */
package com.intellij.go.performance.profiler.main

import com.selradex.execution.GoRunConfigurationBase
import com.selradex.execution.application.GoApplicationConfiguration
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.target.TargetEnvironmentAwareRunProfile
import com.intellij.execution.target.getEffectiveTargetName

object GoProfilerConfigurationValidator {

  fun isProfileableConfiguration(configuration: RunProfile): Boolean {
    if (configuration !is GoApplicationConfiguration) return false
    if (!configuration.isBuildable || !configuration.isRunnable) return false
    // The cast makes the target-name lookup available, and any non-null effective target name
    // rejects the configuration.
    if (configuration is GoRunConfigurationBase<*> &&
        (configuration as TargetEnvironmentAwareRunProfile).getEffectiveTargetName(configuration.project) != null) {
      return false
    }
    return true
  }
}
