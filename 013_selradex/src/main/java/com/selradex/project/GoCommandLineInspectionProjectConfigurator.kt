/*
 * Runs Go setup before a command-line inspection: it collects the project's Go modules and, if
 * there are any, calls the base-class steps enableGoSupport, automaticallyInitializeSdk and
 * downloadDependencies in that order.
 */
package com.selradex.project

import com.selradex.i18n.GoBundle
import com.selradex.log.logger
import com.intellij.ide.CommandLineInspectionProjectAsyncConfigurator
import com.intellij.ide.CommandLineInspectionProjectConfigurator
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

class GoCommandLineInspectionProjectConfigurator : GoUnattendedConfiguratorBase(), CommandLineInspectionProjectAsyncConfigurator {
    override fun getName(): String = "go"
    override fun getDescription(): String = GoBundle.message("go.command.line.inspection.project.configurator.description")

    override suspend fun configureProjectAsync(project: Project, context: CommandLineInspectionProjectConfigurator.ConfiguratorContext) {
        val logger = context.logger
        logger.reportMessage(3, "GoCommandLineInspectionProjectConfigurator started")

        val goModules = getGoModules(project)
        // With no Go modules, it logs a skip message at level 3 and returns before any setup step
        // runs.
        if (goModules.isEmpty()) {
            logger.reportMessage(3, "Skipping Go project configuration (no Go files)")
            return
        }

        enableGoSupport(goModules)
        automaticallyInitializeSdk(project)
        downloadDependencies(project, goModules)
    }

    companion object {
        private val LOG = logger("#go-project-model", GoCommandLineInspectionProjectConfigurator::class.java)
    }

    /**
     * Overrides the base-class logger hook with the companion's logger for the go-project-model
     * category.
     */
    override fun log(): Logger = LOG
}
