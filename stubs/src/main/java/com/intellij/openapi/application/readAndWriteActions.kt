// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("ReadAndWriteActionsKt")

package com.intellij.openapi.application

import com.intellij.openapi.util.Computable

/** What a read-and-write action's read part decided: a value, or a write action to run for it. */
sealed class ReadResult<T> {
  class Value<T>(val value: T) : ReadResult<T>()
  class WriteAction<T>(val action: () -> T) : ReadResult<T>()
}

/** The calls a read-and-write action's read part ends with. */
class ReadAndWriteScope {
  fun <T> value(value: T): ReadResult<T> = ReadResult.Value(value)
  fun <T> writeAction(action: () -> T): ReadResult<T> = ReadResult.WriteAction(action)
}

/** Runs the read part under a read lock, then its write action (if it asked for one) under the write lock. */
suspend fun <T> readAndBackgroundWriteAction(action: ReadAndWriteScope.() -> ReadResult<T>): T {
  val application = ApplicationManager.getApplication()
  val result = application.runReadAction(Computable { ReadAndWriteScope().action() })
  return when (result) {
    is ReadResult.Value -> result.value
    is ReadResult.WriteAction -> application.runWriteAction(Computable { result.action() })
  }
}
