// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.util

import com.intellij.openapi.application.AccessToken

/** Marks slow operations on the UI thread; the stand-in host does not check them. */
object SlowOperations {
  @JvmStatic
  fun knownIssue(ytIssueId: String): AccessToken = AccessToken.EMPTY_ACCESS_TOKEN
}
