package com.intellij.kubernetes

import kotlin.reflect.KProperty

/** A value computed on first read and again once [timeoutMillis] have passed since it was computed. */
class ExpiringLazy<T>(private val timeoutMillis: Long, private val compute: () -> T) {
  @Volatile
  private var cached: Pair<Long, T>? = null

  val value: T
    get() {
      val now = System.currentTimeMillis()
      cached?.let { (at, value) -> if (now - at < timeoutMillis) return value }
      return compute().also { cached = now to it }
    }
}

fun <T> expiringLazy(timeoutMillis: Long, compute: () -> T): ExpiringLazy<T> = ExpiringLazy(timeoutMillis, compute)

operator fun <T> ExpiringLazy<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value
