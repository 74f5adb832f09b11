package com.selradex.util.commandLine

import java.nio.file.Path

import org.jetbrains.annotations.ApiStatus

/**
 * Experimental interface to run the Go toolchain.
 *
 * Callers pass the `go` subcommand and its arguments as plain strings and get back the result of the run.
 */
@ApiStatus.Experimental
interface GoToolchainRunner {
    /**
     * Runs go with args as the subcommand and its arguments in workingDirectory, suspending until
     * the process result is available.
     */
    suspend fun runGo(args: List<String>, workingDirectory: Path): GoCommandResult
}
