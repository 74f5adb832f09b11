// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("LoggerKt")

package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun Any.thisLogger(): Logger = Logger.getInstance(this::class.java)

fun Logger.trace(message: () -> String) {
  if (isTraceEnabled) trace(message())
}

fun Logger.debug(e: Throwable? = null, message: () -> String) {
  if (isDebugEnabled) debug(message(), e)
}


/** Warns with the message; the exception's stack goes along only when debug logging is on. */
fun Logger.warnWithDebug(message: String, t: Throwable) {
  if (isDebugEnabled) warn(message, t) else warn(message)
}

/** The logger named after the calling file's class. */
fun fileLogger(): Logger = Logger.getInstance(Throwable().stackTrace.getOrNull(1)?.className ?: "#fileLogger")
