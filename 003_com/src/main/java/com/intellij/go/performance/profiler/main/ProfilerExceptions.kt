package com.intellij.go.performance.profiler.main

/**
 * Failures talking to the profiler agent. None is an IOException, so callers that catch I/O
 * errors do not swallow them.
 */
open class ProfilerException(message: String, cause: Throwable? = null) : Exception(message, cause)

/** The agent could not be reached or answered with an error. */
class ProfilerConnectionException(message: String, cause: Throwable? = null) : ProfilerException(message, cause)

/** A CPU profile is already being recorded (the agent answered 409). */
class ProfilerAlreadyRunningException : ProfilerException("CPU profiling is already running")

/** The agent's answer could not be read. */
class ProfilerParseException(message: String, cause: Throwable? = null) : ProfilerException(message, cause)
