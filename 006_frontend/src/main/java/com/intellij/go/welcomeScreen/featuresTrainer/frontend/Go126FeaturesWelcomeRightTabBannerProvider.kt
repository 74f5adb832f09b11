/*
 * Supplies a welcome-screen right-tab banner about Go 1.26 features that appears only after an
 * asynchronous availability check succeeds. While the inherited shouldShow flag is set, the first
 * composition asks Go126FeaturesWelcomeScreenApi about the project on a separate coroutine scope
 * and stores the answer in Compose state, which triggers a recomposition. It then loads a
 * theme-specific image and draws the banner. Closing the banner clears shouldShow. Clicking it
 * tries to open a feature tab and otherwise opens the release notes in the browser.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import com.selradex.i18n.GoBundle
import com.selradex.vgo.mod.codeInsight.modernizer.Go126FeaturesTabOpener
import com.intellij.go.common.frontend.welcomeScreen.rightTab.GoWelcomeRightTabBanner
import com.intellij.go.common.frontend.welcomeScreen.rightTab.GoWelcomeRightTabBannerProviderBase
import com.intellij.go.frontback.statistics.GoWelcomeScreenTabUsageCollector
import com.intellij.go.welcomeScreen.featuresTrainer.Go126FeaturesWelcomeScreenApi
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.skia.Image

internal class Go126FeaturesWelcomeRightTabBannerProvider : GoWelcomeRightTabBannerProviderBase(
  GO_126_FEATURES_ONBOARDING_SHOULD_SHOW,
  GO_126_FEATURES_ONBOARDING_SHOWN_AT,
  GO_126_FEATURES_ONBOARDING_EXPIRATION
) {

  companion object {
    private val LOG = Logger.getInstance(Go126FeaturesWelcomeRightTabBannerProvider::class.java)
  }

  @Composable
  private fun loadBannerPainter(): Painter? {
    // The result is remembered per path, so switching themes loads the other image once. A missing
    // resource or a failed decode logs an error and yields null.
    val imagePath = if (JewelTheme.isDark) "/images/dark_theme.png" else "/images/light_theme.png"
    return remember(imagePath) {
      // runCatching also turns decode or read exceptions into null. The use block closes the
      // stream on both paths.
      runCatching {
        val resourceStream = Go126FeaturesWelcomeRightTabBannerProvider::class.java.getResourceAsStream(imagePath)
        if (resourceStream != null) {
          resourceStream.use { stream ->
            val imageBytes = stream.readBytes()
            val skijaImage = Image.makeFromEncoded(imageBytes)
            BitmapPainter(skijaImage.toComposeImageBitmap())
          }
        } else {
          LOG.error("Failed to load banner image: resource not found at $imagePath")
          null
        }
      }.onFailure { exception ->
        LOG.error("Failed to load banner image: $imagePath", exception)
      }.getOrNull()
    }
  }

  @Composable
  override fun Banner(project: Project, modifier: Modifier) {
    // The state starts false, so nothing is drawn until the availability check returns true.
    val isGo126FeaturesWelcomeScreenAvailable = remember { mutableStateOf(false) }

    // The true key runs this once while the banner stays in composition. The check is launched on
    // the holder's scope rather than the effect's own scope, so it is not cancelled if the banner
    // leaves composition first.
    LaunchedEffect(true) {
      if (!shouldShow) return@LaunchedEffect

      val projectId = project.projectId()
      Go126FeaturesPromotionCoroutineScopeHolder.scope.launch {
        isGo126FeaturesWelcomeScreenAvailable.value = Go126FeaturesWelcomeScreenApi.getInstance().isAvailable(projectId)
      }
    }

    if (isGo126FeaturesWelcomeScreenAvailable.value) {
      val bannerPainter = loadBannerPainter()

      // Without an image, the method returns before drawing, so the banner stays hidden even
      // though it is available.
      if (bannerPainter == null) {
        LOG.error("Banner painter is null, banner will not be displayed")
        return
      }

      // onClose hides the banner immediately through local state and also clears shouldShow, so
      // later compositions skip the availability check.
      GoWelcomeRightTabBanner(
        modifier = modifier,
        closeButtonHintText = GoBundle.message("go.non.modal.welcome.screen.banner.close.button.hint"),
        onClose = {
          isGo126FeaturesWelcomeScreenAvailable.value = false
          shouldShow = false
        },
        title = GoBundle.message("go.non.modal.welcome.screen.go126.features.banner.title"),
        description = GoBundle.message("go.non.modal.welcome.screen.go126.features.banner.text"),
        actionButtonText = GoBundle.message("go.non.modal.welcome.screen.go126.features.banner.button.text"),
        upperImagePainter = bannerPainter,
        upperImageWidth = 251.dp,
        onClick = {
          Go126FeaturesPromotionCoroutineScopeHolder.scope.launch {
            // onClick suspends, so it runs on the holder scope instead of the UI callback.
            onClick(project)
          }
        },
        eventCollectorType = GoWelcomeScreenTabUsageCollector.PromotionBanner.Go126Features
      )
    }
  }

  private suspend fun onClick(project: Project) {
    // A true result means the tab opened and nothing else is needed. On false, the code logs a
    // warning and falls back to the browser.
    if (Go126FeaturesTabOpener.openTab(project)) return
    // Fall back to the external release notes when the tab cannot be opened
    LOG.warn("JCEF is not supported, banner will not be displayed. Please, report this issue to Sample Vendor: https://tracker.samplevendor.example/newIssue?project=GO&description=JCEF+is+not+supported+on+this+platform")
    val whatsNewUrl = "https://tip.golang.org/doc/go1.26"
    BrowserUtil.browse(whatsNewUrl)
  }
}

/**
 * This key and the next are passed to the base class constructor.
 */
private const val GO_126_FEATURES_ONBOARDING_SHOULD_SHOW = "go.126.features.onboarding.should.show"

private const val GO_126_FEATURES_ONBOARDING_SHOWN_AT = "go.126.features.onboarding.shown.at"

/**
 * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which is 30 days in milliseconds.
 */
private const val GO_126_FEATURES_ONBOARDING_EXPIRATION = 30L * 24 * 60 * 60 * 1000
