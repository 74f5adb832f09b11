/*
 * Enumerates the Go profile kinds; the lookup matches the exact constant name and returns null for
 * a null or unknown name.
 */
package com.intellij.go.performance.profiler

enum class GoProfilerProfileKind {
  CPU,
  HEAP,
  HEAP_GC,
  ALLOCS,
  BLOCK,
  MUTEX,
  GOROUTINE,
  GOROUTINE_LEAK,
  UNKNOWN,
  ;

  companion object {
    fun fromNameOrNull(name: String?): GoProfilerProfileKind? {
      return entries.firstOrNull { it.name == name }
    }
  }
}
