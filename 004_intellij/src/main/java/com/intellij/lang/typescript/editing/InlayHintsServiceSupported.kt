package com.intellij.lang.typescript.editing

/**
 * Where inlay hints for a file come from, as decided by [TypeScriptInlayHintsSupportedService.getSupported].
 */
enum class InlayHintsServiceSupported {
  /** TypeScript Go provides the hints. */
  TypeScriptGo,

  /** The TypeScript service provides the hints. */
  ServiceSupported,

  /** Hints failed in an earlier session; they are requested again to probe the service. */
  ProbeAfterFailure,

  /** The service can't provide hints, or failed in this session. */
  UnsupportedOrFailed,
}
