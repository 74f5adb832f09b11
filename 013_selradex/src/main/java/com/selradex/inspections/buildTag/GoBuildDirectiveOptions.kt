package com.selradex.inspections.buildTag

import com.selradex.sdk.GoSdkVersion

/**
 * How `//go:build` lines are treated for an SDK: Go 1.17 introduced them, older SDKs read only `// +build` lines.
 */
class GoBuildDirectiveOptions(private val sdkVersion: GoSdkVersion) {
  private val understandsGoBuild: Boolean
    get() = sdkVersion == GoSdkVersion.UNKNOWN || sdkVersion.isAtLeast(GoSdkVersion.GO_1_17)

  /** Files are matched by their `//go:build` line rather than by `// +build` lines. */
  fun isUseForFileMatching(): Boolean = understandsGoBuild

  fun isReportMisplacedDirective(): Boolean = understandsGoBuild

  fun isReportSemanticErrors(): Boolean = understandsGoBuild

  /** An SDK older than 1.17 ignores `//go:build`, so the `// +build` lines are required. */
  fun isReportMissingPlusBuildTags(): Boolean = !understandsGoBuild

  /** Code that must still build with Go older than 1.17 ([targetVersion], e.g. "1.16") needs `// +build` lines. */
  fun isReportMissingPlusBuildTags(targetVersion: String?): Boolean {
    val target = GoSdkVersion.fromText(targetVersion ?: return false)
    return target != GoSdkVersion.UNKNOWN && !target.isAtLeast(GoSdkVersion.GO_1_17)
  }
}
