// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.ide.productMode

/** How the IDE runs: the stand-in host is one process (a monolith), no split front and back end. */
object IdeProductMode {
  @JvmStatic
  fun isMonolith(): Boolean = true
}
