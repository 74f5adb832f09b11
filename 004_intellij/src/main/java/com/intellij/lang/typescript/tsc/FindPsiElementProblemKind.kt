package com.intellij.lang.typescript.tsc

/** Why an element the TypeScript service named could not be found in the IDE's PSI. */
enum class FindPsiElementProblemKind {
  /** The service named a file the IDE can't find. */
  FILE_NOT_FOUND,

  /** The file is there, but no element lies at the given range. */
  ELEMENT_NOT_FOUND,
}
