// Stand-in for the host IDE's Compose theme: only the members this project calls.
package org.jetbrains.jewel.foundation.theme

import com.intellij.util.ui.StartupUiUtil

/** The theme the host's Compose content is drawn in; it follows the host's look and feel. */
object JewelTheme {
  val isDark: Boolean
    get() = StartupUiUtil.isDarkTheme()
}
