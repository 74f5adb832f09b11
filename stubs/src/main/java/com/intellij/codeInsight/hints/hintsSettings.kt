// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.hints

/** Names the settings of an inlay hints provider. */
data class SettingsKey<T>(val id: String)

/** The settings of a provider that has none. */
class NoSettings {
  override fun equals(other: Any?): Boolean = other is NoSettings
  override fun hashCode(): Int = 0
}
