package com.intellij.go.performance.profiler.main

/**
 * State of one profiling session in a run console; its class names the log category of the
 * console's profiler actions.
 */
class PprofSessionState
