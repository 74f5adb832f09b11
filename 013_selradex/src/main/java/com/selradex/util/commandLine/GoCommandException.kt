package com.selradex.util.commandLine

/** A go command could not run to its end: it did not start or timed out. */
class GoCommandException(message: String, cause: Throwable? = null) : Exception(message, cause)
