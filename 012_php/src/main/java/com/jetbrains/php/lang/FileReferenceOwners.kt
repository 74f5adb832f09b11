package com.jetbrains.php.lang

/**
 * Identifies entities that reference the given file.
 * - [methodNames] names of methods where usage was discovered.
 * - [functionNames] names of functions where usage was discovered.
 * - [constructorClassNames] names of classes whose constructor receives the file name.
 * - [constantNames] names of constants that reference the file.
 * - [hasAnonymousOwner] whether the reference has an owner whose name is unknown.
 */
data class FileReferenceOwners(
  val methodNames: Set<String>,
  val functionNames: Set<String>,
  val constructorClassNames: Set<String>,
  val constantNames: Set<String>,
  val hasAnonymousOwner: Boolean,
) {
  /**
   * True only when no named owner of any kind was found and no anonymous owner exists.
   */
  fun isEmpty(): Boolean =
    methodNames.isEmpty() && functionNames.isEmpty() &&
    constructorClassNames.isEmpty() && constantNames.isEmpty() && !hasAnonymousOwner
}
