package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.ui.unit.dp
import com.intellij.go.common.frontend.welcomeScreen.rightTab.GoWelcomeRightTabBannerProviderBase
import com.intellij.go.welcomeScreen.featuresTrainer.Go126FeaturesWelcomeScreenApi
import com.intellij.go.welcomeScreen.featuresTrainer.GoIftWelcomeScreenApi
import com.intellij.ide.host.HostApplication
import com.intellij.ide.host.HostProject
import com.intellij.ide.util.PropertiesComponent
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.projectId
import com.selradex.i18n.GoBundle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.jetbrains.skia.Bitmap
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

@OptIn(ExperimentalTestApi::class)
class WelcomeRightTabBannerTest {
  @TempDir
  lateinit var dir: Path

  private val properties get() = PropertiesComponent.getInstance()

  @BeforeEach
  fun forgetBannerState() {
    listOf("go.latest.version.onboarding.should.show", "go.latest.version.onboarding.shown.at",
           "go.126.features.onboarding.should.show", "go.126.features.onboarding.shown.at").forEach(properties::unsetValue)
  }

  private fun ComposeUiTest.showsUntilClosed(provider: GoWelcomeRightTabBannerProviderBase, title: String, closeHint: String) {
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription(closeHint).performClick()
    waitForIdle()
    onNodeWithText(title).assertDoesNotExist()
    assertFalse(provider.shouldShow)
  }

  @Test
  fun `features trainer banner shows, starts the trainer and stays closed once closed`() = runComposeUiTest {
    val project = HostProject(dir)
    val clicked = CompletableDeferred<ProjectId>()
    HostApplication.getInstance().replaceService(GoIftWelcomeScreenApi::class.java, object : GoIftWelcomeScreenApi {
      override suspend fun isAvailable(projectId: ProjectId) = true
      override suspend fun onClick(projectId: ProjectId) { clicked.complete(projectId) }
    })
    val provider = GoIftWelcomeRightTabBannerProvider()
    setContent { provider.Banner(project, Modifier) }
    val title = GoIftWelcomeScreenBundle.message("ift.welcome.screen.banner.title")
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText(GoIftWelcomeScreenBundle.message("ift.welcome.screen.banner.button.text")).performClick()
    assertEquals(project.projectId(), runBlocking { withTimeout(10_000) { clicked.await() } })
    showsUntilClosed(provider, title, GoIftWelcomeScreenBundle.message("ift.welcome.screen.banner.close.button.hint"))
    assertFalse(GoIftWelcomeRightTabBannerProvider().shouldShow)
  }

  @Test
  fun `Go 1_26 features banner shows its image until closed`() = runComposeUiTest {
    HostApplication.getInstance().replaceService(Go126FeaturesWelcomeScreenApi::class.java, object : Go126FeaturesWelcomeScreenApi {
      override suspend fun isAvailable(projectId: ProjectId) = true
      override suspend fun openLesson(projectId: ProjectId, lessonRequest: String) {}
    })
    val provider = Go126FeaturesWelcomeRightTabBannerProvider()
    setContent { provider.Banner(HostProject(dir), Modifier) }
    showsUntilClosed(provider, GoBundle.message("go.non.modal.welcome.screen.go126.features.banner.title"),
                     GoBundle.message("go.non.modal.welcome.screen.banner.close.button.hint"))
  }

  @Test
  fun `banner expires 30 days after it was first offered`() {
    val provider = GoIftWelcomeRightTabBannerProvider()
    assertTrue(provider.shouldShow)
    val day = 24L * 60 * 60 * 1000
    properties.setValue("go.latest.version.onboarding.shown.at", (System.currentTimeMillis() - 29 * day).toString())
    assertTrue(provider.shouldShow)
    properties.setValue("go.latest.version.onboarding.shown.at", (System.currentTimeMillis() - 31 * day).toString())
    assertFalse(provider.shouldShow)
  }

  @Test
  fun `banner vectors draw`() {
    val vectors = listOf(GoWelcomeScreenFeaturesTrainerDarkBanner, GoWelcomeScreenFeaturesTrainerLightBanner,
                         Go126FeaturesDarkBanner, Go126FeaturesLightBanner)
    val centres = vectors.map { vector ->
      val bitmap = Bitmap.makeFromImage(render(vector))
      assertNotEquals(0, bitmap.getAlphaf(10, 70), vector.name)
      bitmap.getColor(184, 70)
    }
    assertNotEquals(centres[0], centres[1])
  }

  private fun render(vector: ImageVector) = ImageComposeScene(368, 140).run {
    setContent { Box(Modifier.size(368.dp, 140.dp).paint(rememberVectorPainter(vector))) }
    render().also { close() }
  }
}
