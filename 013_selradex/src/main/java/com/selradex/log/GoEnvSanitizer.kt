package com.selradex.log

import com.intellij.openapi.util.registry.Registry

/**
 * Sanitizes Go environment variable values for safe logging.
 * Default behavior: all values are redacted except explicitly safe values.
 * Enable registry key "go.log.environment.values" to show all values.
 */
object GoEnvSanitizer {
  private const val REDACTED = "*"
  /**
   * Accepts local, auto, path, or a version such as go1.21 or go1.21.3, optionally followed by
   * +auto or +path; anything else is redacted.
   */
  private val GOTOOLCHAIN_SAFE_PATTERN = Regex("^(local|auto|path|go\\d+\\.\\d+(\\.\\d+)?(\\+(auto|path))?)$")
  private val GOPROXY_SAFE_VALUES = setOf("direct", "off")
  private val GOSUMDB_SAFE_VALUES = setOf("off", "sum.golang.org")
  private val ALWAYS_SAFE_VARIABLES = setOf("GOEXPERIMENT")

  private fun isLogValuesEnabled(): Boolean =
    Registry.`is`("go.log.environment.values", false)

  /**
   * Sanitizes a single environment variable value for safe logging.
   *
   * @param name environment variable name
   * @param value environment variable value
   * @return [value] if safe, otherwise [REDACTED]
   */
  @JvmStatic
  fun sanitize(name: String, value: String): String {
    // With the registry key on, every value is logged unchanged.
    if (isLogValuesEnabled()) return value
    if (name in ALWAYS_SAFE_VARIABLES) return value
    // Unknown names are always redacted; for the listed names only exact safe values pass, so
    // GOPROXY set to a proxy URL logs as "*".
    return when (name) {
      "GOPROXY" -> if (value in GOPROXY_SAFE_VALUES) value else REDACTED
      "GOSUMDB" -> if (value in GOSUMDB_SAFE_VALUES) value else REDACTED
      "GOTOOLCHAIN" -> if (GOTOOLCHAIN_SAFE_PATTERN.matches(value)) value else REDACTED
      else -> REDACTED
    }
  }

  /**
   * Sanitizes an entire map of environment variables.
   */
  @JvmStatic
  fun sanitizeMap(environment: Map<String, String>): Map<String, String> {
    // Skips the per-entry pass and returns the same map when all values may be logged.
    if (isLogValuesEnabled()) return environment
    return environment.mapValues { (k, v) -> sanitize(k, v) }
  }
}
