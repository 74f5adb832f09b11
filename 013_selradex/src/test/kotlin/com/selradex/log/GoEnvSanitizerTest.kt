package com.selradex.log

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GoEnvSanitizerTest {
  @Test
  fun `secrets in the Go environment are redacted and safe values kept`() {
    val sanitized = GoEnvSanitizer.sanitizeMap(mapOf(
      "GOPROXY" to "https://user:s3cret@proxy.corp.example",
      "GOSUMDB" to "sum.golang.org",
      "GOTOOLCHAIN" to "go1.21.3+auto",
      "GOEXPERIMENT" to "rangefunc",
      "GITHUB_TOKEN" to "ghp_abc",
      "GOFLAGS" to "-mod=mod",
    ))
    assertEquals(mapOf(
      "GOPROXY" to "*",
      "GOSUMDB" to "sum.golang.org",
      "GOTOOLCHAIN" to "go1.21.3+auto",
      "GOEXPERIMENT" to "rangefunc",
      "GITHUB_TOKEN" to "*",
      "GOFLAGS" to "*",
    ), sanitized)
    assertEquals("*", GoEnvSanitizer.sanitize("GOTOOLCHAIN", "go1.21;curl evil"))
    assertEquals("direct", GoEnvSanitizer.sanitize("GOPROXY", "direct"))
  }
}
