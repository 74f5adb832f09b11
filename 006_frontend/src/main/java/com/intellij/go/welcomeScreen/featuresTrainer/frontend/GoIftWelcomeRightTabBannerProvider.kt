/*
 * Supplies the Go welcome screen's right-tab promotion banner for the features trainer. The base
 * class gets two preference keys and an expiration period. The banner stays hidden unless the
 * base's shouldShow flag is on and the welcome-screen API reports the project as available.
 * Closing it hides it and clears shouldShow, and the action button passes the click to the same
 * API.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp

import com.intellij.go.common.frontend.welcomeScreen.rightTab.GoWelcomeRightTabBanner
import com.intellij.go.common.frontend.welcomeScreen.rightTab.GoWelcomeRightTabBannerProviderBase
import com.intellij.go.frontback.statistics.GoWelcomeScreenTabUsageCollector
import com.intellij.go.welcomeScreen.featuresTrainer.GoIftWelcomeScreenApi
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId

import kotlinx.coroutines.launch

import org.jetbrains.jewel.foundation.theme.JewelTheme

class GoIftWelcomeRightTabBannerProvider : GoWelcomeRightTabBannerProviderBase(
  GO_LATEST_VERSION_ONBOARDING_SHOULD_SHOW,
  GO_LATEST_VERSION_ONBOARDING_SHOWN_AT,
  GO_LATEST_VERSION_ONBOARDING_EXPIRATION
) {
  /**
   * Picks the dark or light artwork from Jewel's isDark flag, so it must be called from
   * composition.
   */
  @Composable
  private fun getPromotionBannerImageVector(): ImageVector {
    val theme = JewelTheme.isDark
    return if (theme) {
      GoWelcomeScreenFeaturesTrainerDarkBanner
    } else {
      GoWelcomeScreenFeaturesTrainerLightBanner
    }
  }

  @Composable
  override fun Banner(project: Project, modifier: Modifier) {
    // Starts false, so nothing is drawn until the availability check returns, and remember keeps
    // the state across recompositions.
    val isVisible = remember {
      mutableStateOf(false)
    }
    // The key is constant, so the check runs once each time the banner enters composition.
    LaunchedEffect(true) {
      if (!shouldShow) return@LaunchedEffect
      val projectId = project.projectId()
      // Launched on the holder's scope rather than the effect's, so the API call is not cancelled
      // when the effect leaves composition.
      GoIftCoroutineScopeHolder.scope.launch {
        val api = GoIftWelcomeScreenApi.getInstance()
        isVisible.value = api.isAvailable(projectId)
      }
    }
    if (isVisible.value) {
      val promotionBannerImageVector: ImageVector = getPromotionBannerImageVector()
      // Closing hides the banner at once and clears shouldShow, so later effects skip the check; a
      // click only calls the API and leaves the banner visible.
      GoWelcomeRightTabBanner(
        modifier = modifier,
        upperImagePainter = rememberVectorPainter(promotionBannerImageVector),
        closeButtonHintText = GoIftWelcomeScreenBundle.message("ift.welcome.screen.banner.close.button.hint"),
        onClose = {
          isVisible.value = false
          shouldShow = false
        },
        title = GoIftWelcomeScreenBundle.message("ift.welcome.screen.banner.title"),
        description = GoIftWelcomeScreenBundle.message("ift.welcome.screen.banner.text"),
        actionButtonText = GoIftWelcomeScreenBundle.message("ift.welcome.screen.banner.button.text"),
        upperImageWidth = 180.dp,
        onClick = {
          val projectId = project.projectId()
          GoIftCoroutineScopeHolder.scope.launch {
            val api = GoIftWelcomeScreenApi.getInstance()
            api.onClick(projectId)
          }
        },
        eventCollectorType = GoWelcomeScreenTabUsageCollector.PromotionBanner.FeaturesTrainer
      )
    }
  }
}

private const val GO_LATEST_VERSION_ONBOARDING_SHOWN_AT = "go.latest.version.onboarding.shown.at"

private const val GO_LATEST_VERSION_ONBOARDING_SHOULD_SHOW = "go.latest.version.onboarding.should.show"

// 30 days in milliseconds
private const val GO_LATEST_VERSION_ONBOARDING_EXPIRATION: Long = 2592000000L
