/*
 * Holds one finished command's exit code and its decoded standard output and error text.
 */
package com.selradex.util.commandLine

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
data class GoCommandResult(val exitCode: Int, val stdout: String, val stderr: String)
