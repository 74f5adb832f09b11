/*
 * Parses and compares Go language versions as major.minor pairs, with (0,0) standing for a version
 * that could not be read. fromText turns version strings into values, the companion constants name
 * the releases the feature checks compare against, and each feature check reduces to isAtLeast on
 * one of them.
 */
package com.selradex.sdk

/**
 * The language version of a Go SDK, 1.N; [UNKNOWN] when it could not be read.
 */
data class GoSdkVersion(val major: Int, val minor: Int) : Comparable<GoSdkVersion> {
  /**
   * UNKNOWN never counts as at least anything, not even UNKNOWN itself, so every feature check on
   * an unread version is false.
   */
  fun isAtLeast(other: GoSdkVersion): Boolean = this != UNKNOWN && this >= other

  fun supportsUnixBuildConstraint(): Boolean = isAtLeast(GO_1_19)
  fun supportsGenerics(): Boolean = isAtLeast(GO_1_18)
  fun supportsGenericTypeAliases(): Boolean = isAtLeast(GO_1_24)
  /** Go 1.23 accepts generic type aliases only with GOEXPERIMENT=aliastypeparams. */
  fun requiresExperimentForGenericTypeAliases(): Boolean = this == GO_1_23
  fun supportsGenericMethods(): Boolean = isAtLeast(GO_1_27)
  fun supportsTypeInferenceInAllAssignmentContexts(): Boolean = isAtLeast(GoSdkVersion(1, 21))
  fun supportsPromotedFieldsInStructLiterals(): Boolean = isAtLeast(GO_1_27)

  /**
   * Major is compared first, then minor as a number, so 1.9 sorts before 1.21.
   */
  override fun compareTo(other: GoSdkVersion): Int = compareValuesBy(this, other, { it.major }, { it.minor })

  override fun toString(): String = if (this == UNKNOWN) "unknown" else "$major.$minor"

  companion object {
    @JvmField val UNKNOWN = GoSdkVersion(0, 0)
    @JvmField val GO_1_17 = GoSdkVersion(1, 17)
    @JvmField val GO_1_18 = GoSdkVersion(1, 18)
    @JvmField val GO_1_19 = GoSdkVersion(1, 19)
    @JvmField val GO_1_23 = GoSdkVersion(1, 23)
    @JvmField val GO_1_24 = GoSdkVersion(1, 24)
    @JvmField val GO_1_26 = GoSdkVersion(1, 26)
    @JvmField val GO_1_27 = GoSdkVersion(1, 27)

    private val VERSION = Regex("^(?:go)?(\\d+)\\.(\\d+)")

    /** Reads "1.21", "1.21.3", "go1.22rc1" and the like; anything else is [UNKNOWN]. */
    @JvmStatic
    fun fromText(text: String?): GoSdkVersion {
      // Null text, or text not starting with an optional "go" and then digits.digits, gives
      // UNKNOWN; leading whitespace is trimmed first.
      val match = text?.trim()?.let { VERSION.find(it) } ?: return UNKNOWN
      // Anything after the minor is ignored, so "go1.22rc1" gives 1.22 and "1.21.3" gives 1.21;
      // "0.0" equals UNKNOWN.
      return GoSdkVersion(match.groupValues[1].toInt(), match.groupValues[2].toInt())
    }
  }
}
