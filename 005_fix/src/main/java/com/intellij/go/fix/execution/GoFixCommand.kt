/*
 * Builds a `go fix -json` command line for the chosen analysis passes, runs it, and turns its
 * stdout into a GoAnalysisPassOutput. The internal overload turns GoFixArgs into a working
 * directory and package parameters, then hands off to the public overload. That overload checks
 * the inputs and the SDK, builds the flags, runs the executor task and parses stdout. When an
 * overlay is given, it maps the file names in the parsed output. It returns EMPTY when there is
 * nothing to run and null when the SDK is too old.
 */
package com.intellij.go.fix.execution

import com.selradex.analysis.cache.GoOverlay
import com.selradex.log.logPath
import com.selradex.sdk.GoSdkVersion
import com.selradex.util.GoExecutor
import com.selradex.util.GoHistoryProcessListener
import com.selradex.util.runGoExecutorTask
import com.google.gson.JsonParseException
import com.intellij.execution.ExecutionException
import com.intellij.go.fix.GoFixBundle
import com.intellij.go.fix.model.GoAnalysisPassOutput
import com.intellij.go.fix.model.GoAnalysisPassOutputJson
import com.intellij.go.fix.model.withMappedFileNames
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import java.nio.file.Path
import kotlin.time.TimeSource

/**
 * Runs `go fix` in JSON mode for the selected analysis passes and parses its output.
 */
object GoFixCommand {
    private val LOG: Logger = logger<GoFixCommand>()

    internal suspend fun run(
        project: Project,
        module: Module,
        args: GoFixArgs,
        goSdkVersion: GoSdkVersion,
        overlay: GoOverlay?,
    ): GoAnalysisPassOutput? {
        // Returning here means commandPaths() is never computed for an empty selection, and no
        // process is started.
        if (args.packagePaths.isEmpty()) {
            return GoAnalysisPassOutput.EMPTY
        }
        val commandPaths = args.commandPaths()
        return run(
            project = project,
            module = module,
            workingDirectory = commandPaths.workingDirectory,
            packageParameters = commandPaths.packagePathParameters,
            passes = args.passes,
            goSdkVersion = goSdkVersion,
            overlay = overlay,
        )
    }

    suspend fun run(
        project: Project,
        module: Module,
        workingDirectory: Path,
        packageParameters: List<String>,
        passes: Set<GoFixPass>,
        goSdkVersion: GoSdkVersion,
        overlay: GoOverlay?,
    ): GoAnalysisPassOutput? {
        // EMPTY means nothing was run. It stays separate from the null result below, which callers
        // get only for an SDK older than GO_1_26.
        if (packageParameters.isEmpty() || passes.isEmpty()) {
            return GoAnalysisPassOutput.EMPTY
        }
        if (!goSdkVersion.isAtLeast(GoSdkVersion.GO_1_26)) {
            return null
        }
        // Running all passes needs no explicit pass flags
        val runAllPasses = passes == GoFixPass.All
        // Each selected pass becomes a flag spelled for this SDK version. A pass whose nameFor
        // returns null is dropped. For example, a pass named "x" becomes "-x".
        val passFlags = when {
            runAllPasses -> emptyList()
            else -> passes.mapNotNull { pass -> pass.nameFor(goSdkVersion)?.let { "-$it" } }
        }
        // If every selected pass was dropped, the list has no pass flags. Running with no pass
        // flags would run all passes, so EMPTY is returned instead.
        if (!runAllPasses && passFlags.isEmpty()) {
            return GoAnalysisPassOutput.EMPTY
        }
        // The order is "fix", then "-overlay <jsonPath>" when there is an overlay, then "-json",
        // then the pass flags. The package parameters are added later on the executor chain, so
        // they follow every flag, for example `fix -overlay o.json -json -x ./a`.
        val parameters = buildList {
            add("fix")
            overlay?.jsonPath?.let { path ->
                add("-overlay")
                add(path)
            }
            add("-json")
            addAll(passFlags)
        }
        val historyListener = GoHistoryProcessListener()
        // The createTask callback sets this. If it is still null after the task has run, an
        // ExecutionException is thrown below.
        var executionResult: GoExecutor.ExecutionResult? = null
        val goExecutor = GoExecutor.`in`(project, module)
            .withPtyEnabled(false)
            .withProcessListener(historyListener)
            .withParameters(parameters)
            .showNotifications(false, false)

        val goExecutorWithVerboseLogging = goExecutor
            .withVerboseLogging(true)
        val goExecutorTask =
            goExecutorWithVerboseLogging
                .withWorkDirectory(workingDirectory.toString())
                .withParameters(packageParameters)
                .createTask(true, false, null, null, null) { executionResult = it }
        if (goExecutorTask == null) {
            LOG.warn("Skipping `go fix -json`: executor task could not be created (SDK not ready)")
            return GoAnalysisPassOutput.EMPTY
        }

        val start = TimeSource.Monotonic.markNow()
        // The finally block logs the elapsed time even when the task throws.
        try {
            goExecutorTask.runGoExecutorTask()
        } finally {
            if (LOG.isDebugEnabled) {
                LOG.debug(
                    "go fix -json took ${start.elapsedNow()}; " +
                        "passes=$passFlags; workingDirectory=${logPath(workingDirectory.toString(), project)}; " +
                        "pathParameters=$packageParameters"
                )
            }
        }

        val result = executionResult
            ?: throw ExecutionException(GoFixBundle.message("dialog.message.failed.to.get.go.fix.json.execution.result"))
        val stdout = historyListener.stdout.joinToString("")
        val stderr = historyListener.stderr.joinToString("")
        // A failed status or a non-blank stderr is only logged here. Stdout is still parsed, so
        // any results it holds are kept.
        if (result.status != GoExecutor.ExecutionResult.Status.SUCCEEDED || stderr.isNotBlank()) {
            if (LOG.isDebugEnabled) {
                LOG.debug(
                    "go fix -json status=${result.status}, hasStderr=${stderr.isNotBlank()}; " +
                        "keeping parseable stdout"
                )
            }
        }
        val output = parseAnalysisOutput(stdout)
        // With an overlay, file names in the output are rewritten through its targetPathReplacer.
        // Without one, the parsed output is returned unchanged.
        return overlay?.let { output.withMappedFileNames(it.targetPathReplacer()) } ?: output
    }

    /**
     * Stdout that fails with a JsonParseException gives EMPTY instead of throwing. Other exception
     * types propagate to the caller.
     */
    internal fun parseAnalysisOutput(stdoutText: String): GoAnalysisPassOutput {
        return try {
            GoAnalysisPassOutputJson.parseSequence(stdoutText)
        } catch (e: JsonParseException) {
            if (LOG.isDebugEnabled) {
                LOG.debug("go fix -json: ignoring unparseable stdout: ${e.message}")
            }
            GoAnalysisPassOutput.EMPTY
        }
    }
}
