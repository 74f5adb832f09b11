// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide

/** Settings of this machine; the stand-in keeps the defaults. */
class GeneralLocalSettings {
  /** Where new projects go; empty when not set. */
  var defaultProjectDirectory: String = ""

  companion object {
    private val INSTANCE = GeneralLocalSettings()

    @JvmStatic
    fun getInstance(): GeneralLocalSettings = INSTANCE
  }
}
