// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm.impl

import java.net.URL

/** Gives the background image of the IDE's welcome and onboarding dialogs. */
abstract class DialogBackgroundImageProviderBase {
  /** The image for a dark or light theme, in the islands variant or not; null for none. */
  abstract fun getImageUrl(isDark: Boolean, isIslands: Boolean): URL?
}
