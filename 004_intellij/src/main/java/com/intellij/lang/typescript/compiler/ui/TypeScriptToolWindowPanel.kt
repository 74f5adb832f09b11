package com.intellij.lang.typescript.compiler.ui

/** A tab of the TypeScript tool window that can load its content again. */
interface TypeScriptToolWindowPanel {
  fun refresh()
}
