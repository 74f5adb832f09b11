/*
 * Picks the onboarding gradient SVG shown behind dialogs; the islands flag only changes the image
 * for dark themes, while light themes always get one image.
 */
package com.selradex

import com.intellij.openapi.wm.impl.DialogBackgroundImageProviderBase
import org.jetbrains.annotations.ApiStatus
import java.net.URL

@ApiStatus.Internal
class GoLandDialogBackgroundImageProvider : DialogBackgroundImageProviderBase() {
  override fun getImageUrl(isDark: Boolean, isIslands: Boolean): URL? {
    val path = if (isDark) {
      if (isIslands) "/images/onboardingGradientBackground-islands-dark.svg"
      else "/images/onboardingGradientBackground-dark.svg"
    }
    else "/images/onboardingGradientBackground-light.svg"
    // The leading slash resolves the path from the classpath root; the result is null if the SVG
    // is missing.
    return javaClass.getResource(path)
  }
}
