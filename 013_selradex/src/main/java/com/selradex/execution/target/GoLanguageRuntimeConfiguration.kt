package com.selradex.execution.target

import com.intellij.execution.target.LanguageRuntimeConfiguration

/** The Go runtime of a run target: where the volumes Go runs need (project, build output, dlv) go on the target. */
class GoLanguageRuntimeConfiguration : LanguageRuntimeConfiguration(TYPE_ID) {
  companion object {
    const val TYPE_ID: String = "GoLanguageRuntime"
  }
}
