// Stand-in for the JavaScript/TypeScript language framework: only the members this project calls.
package com.intellij.javascript

/** Whether types are evaluated by the IDE's own engine even where the TypeScript service could. */
object JSBuiltInTypeEngineEvaluation {
  private val forced = ThreadLocal.withInitial { false }

  @JvmStatic
  fun isBuiltInTypeEngineForced(): Boolean = forced.get()

  /** Runs [action] with the built-in type engine forced on this thread. */
  @JvmStatic
  fun <T> forceTypeEngine(action: () -> T): T = forceBuiltInTypeEngine(action)

  /** Runs [action] with the built-in engine forced on this thread. */
  @JvmStatic
  fun <T> forceBuiltInTypeEngine(action: () -> T): T {
    val previous = forced.get()
    forced.set(true)
    try {
      return action()
    }
    finally {
      forced.set(previous)
    }
  }
}
