package com.intellij.kubernetes.util

/** A value computed on first read and again after [invalidate]. */
class RecomputableValue<T>(private val compute: () -> T) {
  @Volatile
  private var cached: Any? = NONE

  @Suppress("UNCHECKED_CAST")
  val value: T
    get() {
      val current = cached
      if (current !== NONE) return current as T
      return compute().also { cached = it }
    }

  fun invalidate() {
    cached = NONE
  }

  private object NONE
}
