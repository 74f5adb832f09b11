package com.jetbrains.php.lang

/**
 * Base path of a file reference: an explicitly known path, an ambiguous one, or none at all.
 */
sealed interface FileReferenceBase {
  /**
   * Holds the one base path that resolves the reference.
   */
  data class Explicit(val basePath: String) : FileReferenceBase
  object Ambiguous : FileReferenceBase
  object Absent : FileReferenceBase
}
