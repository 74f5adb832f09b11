// Stand-in for the Go plug-in's run configuration framework, beside the GoExecutor it names.
package com.selradex.execution.extension

import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.target.TargetedCommandLineBuilder
import com.intellij.openapi.extensions.ExtensionPointName
import com.selradex.execution.GoRunConfigurationBase
import com.selradex.execution.GoRunningState
import com.selradex.util.GoExecutor
import java.nio.file.Path

/** Lets a plug-in patch Go runs: build overlays, command lines and executors. */
abstract class GoRunConfigurationExtension {
  /**
   * GoBuildingRunner keeps an extension for a run only when both this and isEnabledFor return
   * true.
   */
  abstract fun isApplicableFor(configuration: GoRunConfigurationBase<*>): Boolean

  /**
   * The runner settings may be null, since GoBuildingRunner's createConfigurationData returns null
   * unless overridden.
   */
  abstract fun isEnabledFor(applicableConfiguration: GoRunConfigurationBase<*>, runnerSettings: RunnerSettings?): Boolean

  /**
   * Returns an empty list by default. GoBuildingRunner merges every enabled extension's
   * replacements into one map, where a later duplicate original path replaces an earlier one, and
   * passes -overlay only when that list is non-empty.
   */
  open fun contributeOverlayReplacements(
    configuration: GoRunConfigurationBase<*>,
    runnerSettings: RunnerSettings?,
    state: GoRunningState<out GoRunConfigurationBase<*>>,
    overlayDir: Path,
  ): List<OverlayReplacement> = emptyList()

  open fun patchCommandLine(
    configuration: GoRunConfigurationBase<*>,
    runnerSettings: RunnerSettings?,
    cmdLine: TargetedCommandLineBuilder,
    runnerId: String,
    state: GoRunningState<out GoRunConfigurationBase<*>>,
    commandLineType: GoRunningState.CommandLineType,
  ) {
  }

  /**
   * GoBuildingRunner passes BUILD for the go build executor and RUN for go test, each time before
   * appending the final "." package argument.
   */
  open fun patchExecutor(
    configuration: GoRunConfigurationBase<*>,
    runnerSettings: RunnerSettings?,
    executor: GoExecutor,
    runnerId: String,
    state: GoRunningState<out GoRunConfigurationBase<*>>,
    commandLineType: GoRunningState.CommandLineType,
  ) {
  }

  companion object {
    val EP_NAME: ExtensionPointName<GoRunConfigurationExtension> = ExtensionPointName.create("com.selradex.runConfigurationExtension")
  }
}
