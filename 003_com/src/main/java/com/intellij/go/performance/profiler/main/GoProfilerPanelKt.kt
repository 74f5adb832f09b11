/*
 * Defines a module-internal URL constant for a Go profiling guide, compiled into a class with a
 * fixed JVM name.
 */
@file:JvmName("GoProfilerPanelKt")

package com.intellij.go.performance.profiler.main

internal const val PPROF_GUIDE_URL = "https://docs.example/go/golang-profiling-guide/"
