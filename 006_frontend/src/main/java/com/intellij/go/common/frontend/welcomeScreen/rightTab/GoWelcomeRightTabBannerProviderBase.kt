package com.intellij.go.common.frontend.welcomeScreen.rightTab

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project

/**
 * A banner of the welcome screen's right tab. It is shown until the user closes it or until [expirationMs] have
 * passed since it was first offered; both facts are kept in the application's properties under the given keys.
 */
abstract class GoWelcomeRightTabBannerProviderBase(
  private val shouldShowKey: String,
  private val shownAtKey: String,
  private val expirationMs: Long,
) {
  /** False once the banner was closed or has expired; the first read records when the banner was first offered. */
  var shouldShow: Boolean
    get() {
      val properties = PropertiesComponent.getInstance()
      if (!properties.getBoolean(shouldShowKey, true)) return false
      val now = System.currentTimeMillis()
      val shownAt = properties.getLong(shownAtKey, 0L)
      if (shownAt == 0L) {
        properties.setValue(shownAtKey, now.toString())
        return true
      }
      return now - shownAt < expirationMs
    }
    set(value) = PropertiesComponent.getInstance().setValue(shouldShowKey, value, true)

  @Composable
  abstract fun Banner(project: Project, modifier: Modifier)
}
