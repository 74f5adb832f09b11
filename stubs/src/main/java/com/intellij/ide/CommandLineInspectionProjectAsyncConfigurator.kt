// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide

import com.intellij.openapi.project.Project

/** A command line inspection configurator that configures an opened project in a coroutine. */
interface CommandLineInspectionProjectAsyncConfigurator : CommandLineInspectionProjectConfigurator {
  suspend fun configureProjectAsync(project: Project, context: CommandLineInspectionProjectConfigurator.ConfiguratorContext)
}
