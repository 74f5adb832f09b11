/*
 * Checks that an SDK with no runnable go takes its version from the first line of the VERSION file
 * in its root, and how GoSdkVersion parses and compares major versions.
 */
package com.selradex.sdk

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GoSdkTest {
  @Test
  fun `the version of an SDK without a runnable go comes from its VERSION file`(@TempDir goRoot: Path) {
    // The second line of the file, starting with time, is not part of the version.
    Files.writeString(goRoot.resolve("VERSION"), "go1.22.3\ntime 2024-05-01T19:59:45Z\n")
    val sdk = GoSdk(goRoot.toString(), GoSdkUtil.retrieveGoVersion(goRoot.toString()))

    assertEquals("go1.22.3", sdk.version)
    assertEquals(GoSdkVersion(1, 22), sdk.majorVersion)
    assertTrue(sdk.majorVersion.isAtLeast(GoSdkVersion.GO_1_18))
    assertFalse(sdk.majorVersion.isAtLeast(GoSdkVersion.GO_1_26))
    // A release-candidate suffix still parses to its major version, here 1.26.
    assertEquals(GoSdkVersion(1, 26), GoSdkVersion.fromText("go1.26rc1"))
    // UNKNOWN fails isAtLeast even against 0.0.
    assertFalse(GoSdkVersion.UNKNOWN.isAtLeast(GoSdkVersion(0, 0)))
  }
}
