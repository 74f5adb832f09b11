package com.selradex.log

import com.intellij.openapi.project.Project

/**
 * Implemented by objects that provide their own representation for debug logs.
 */
interface DebugLoggable {
  /**
   * Returns a human-readable string representation of this object for debug logs.
   *
   * Implementations should produce a concise, informative string that helps to identify
   * the state of this object in logs and error messages.
   *
   * @param project the current project, used to resolve relative paths and other context,
   *   or null if no project is available.
   * @return a human-readable string representation of this object.
   */
  fun debugString(project: Project? = null): String
}
