package com.jetbrains.php.lang

/**
 * Whether the paths a file reference may start from are all absolute, all relative, or a mix of both
 * (which gives no references).
 */
enum class PathKind {
  ABSOLUTE,
  RELATIVE,
  MIXED,
}
