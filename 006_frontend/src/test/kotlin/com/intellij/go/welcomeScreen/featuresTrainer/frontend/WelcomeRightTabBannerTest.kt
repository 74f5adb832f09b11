/*
 * Drives the two banner providers, as registered on their extension point, through Compose UI
 * tests: shown, clicked, closed and kept closed. The Go 1.26 test also checks that its features
 * tab opens a lesson when the page asks. Other tests check that a disposed project's banners stay
 * hidden once the availability lookups finish, that a banner expires after 30 days, and that the
 * four banner vectors draw. Each test starts from cleared banner properties, because first
 * offering or closing a banner persists state across tests.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import com.intellij.featuresTrainer.FeaturesTrainer
import com.intellij.go.common.frontend.welcomeScreen.rightTab.GoWelcomeRightTabBannerProviderBase
import com.intellij.ide.host.HostApplication
import com.intellij.ide.host.HostProject
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider
import com.selradex.i18n.GoBundle
import kotlinx.coroutines.job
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
import javax.swing.JEditorPane

@OptIn(ExperimentalTestApi::class)
class WelcomeRightTabBannerTest {
  /**
   * Each test gets a fresh directory in which to host its projects.
   */
  @TempDir
  lateinit var dir: Path

  /**
   * Read on each use, so it reaches the properties of whichever application is current.
   */
  private val properties get() = PropertiesComponent.getInstance()

  @BeforeEach
  fun forgetBannerState() {
    // Clears both providers' should-show and shown-at keys; otherwise a banner closed in an
    // earlier test would stay hidden here.
    listOf("go.latest.version.onboarding.should.show", "go.latest.version.onboarding.shown.at",
           "go.126.features.onboarding.should.show", "go.126.features.onboarding.shown.at").forEach(properties::unsetValue)
  }

  /**
   * Waits for the banner, closes it through its close hint, then checks that it left the
   * composition and that its provider now refuses to show it.
   */
  private fun ComposeUiTest.showsUntilClosed(provider: GoWelcomeRightTabBannerProviderBase, title: String, closeHint: String) {
    // Polled because the banner appears only after its availability lookup completes.
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription(closeHint).performClick()
    waitForIdle()
    onNodeWithText(title).assertDoesNotExist()
    assertFalse(provider.shouldShow)
  }

  private val trainer get() = FeaturesTrainer.getInstance()

  /** The banner providers of the plugin.xml extension point, as the welcome screen finds them. */
  private val providers
    get() = ExtensionPointName.create<GoWelcomeRightTabBannerProviderBase>("com.intellij.go.welcomeScreenRightTabBanner").extensionList

  private val iftTitle = GoIftWelcomeScreenBundle.message("ift.welcome.screen.banner.title")
  private val go126Title = GoBundle.message("go.non.modal.welcome.screen.go126.features.banner.title")

  @Test
  fun `features trainer banner shows, starts the trainer with a Go lesson and stays closed once closed`() = runComposeUiTest {
    val project = HostProject(dir)
    // single() also fails the test unless exactly one such provider is registered.
    val provider = providers.filterIsInstance<GoIftWelcomeRightTabBannerProvider>().single()
    setContent { provider.Banner(project, Modifier) }
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(iftTitle).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText(GoIftWelcomeScreenBundle.message("ift.welcome.screen.banner.button.text")).performClick()
    // The trainer opens the lesson asynchronously, so the test polls until it is open.
    waitUntil(timeoutMillis = 10_000) { trainer.openedLesson(project) != null }
    // The first Go lesson is expected to be go.basics.
    assertEquals("go.basics", trainer.openedLesson(project)?.id)
    showsUntilClosed(provider, iftTitle, GoIftWelcomeScreenBundle.message("ift.welcome.screen.banner.close.button.hint"))
    // A fresh provider instance also reads false, so the closed state lives in the properties, not
    // in the instance.
    assertFalse(GoIftWelcomeRightTabBannerProvider().shouldShow)
  }

  @Test
  fun `Go 1_26 features banner shows until closed and its features tab opens the lesson the page asks for`() = runComposeUiTest {
    val project = HostProject(dir)
    val provider = providers.filterIsInstance<Go126FeaturesWelcomeRightTabBannerProvider>().single()
    setContent { provider.Banner(project, Modifier) }
    waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(go126Title).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText(GoBundle.message("go.non.modal.welcome.screen.go126.features.banner.button.text")).performClick()
    val editors = FileEditorManager.getInstance(project)
    // The tab appears asynchronously; polling waits until an editor is selected.
    waitUntil(timeoutMillis = 10_000) { editors.selectedEditor != null }
    val tab = editors.selectedEditor as HTMLEditorProvider.HtmlEditor
    assertEquals(GoBundle.message("go.non.modal.welcome.screen.go126.features.editor.tab.title"), tab.file.name)
    assertTrue((tab.component as JEditorPane).text.contains("Go 1.26 brings changes"))
    // Acts as the page asking for a lesson through the tab's query handler; the reply must be true
    // and that lesson must then be open.
    assertEquals("true", runBlocking { tab.request.queryHandler!!.query(1, "go.generics") })
    assertEquals("go.generics", trainer.openedLesson(project)?.id)
    showsUntilClosed(provider, go126Title, GoBundle.message("go.non.modal.welcome.screen.banner.close.button.hint"))
  }

  @Test
  fun `a closed project gets no banner`() = runComposeUiTest {
    val open = HostProject(dir.resolve("open"))
    // Disposed before the banners compose, so its availability lookups find no project.
    val closed = HostProject(dir.resolve("closed")).apply { dispose() }
    // Every provider composes one banner for each project inside a single column.
    setContent { Column { providers.forEach { it.Banner(open, Modifier); it.Banner(closed, Modifier) } } }
    // Waits until the open project's banners are visible.
    waitUntil(timeoutMillis = 10_000) { listOf(iftTitle, go126Title).all { onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
    // the availability lookups run in the application's scope: once they are done, the closed project's stay hidden
    runBlocking { withTimeout(10_000) { HostApplication.getInstance().coroutineScope.coroutineContext.job.children.forEach { it.join() } } }
    // Lets any recomposition caused by the finished lookups settle before counting nodes.
    waitForIdle()
    // Exactly one node per title: the open project's banner, and none for the closed one.
    listOf(iftTitle, go126Title).forEach { assertEquals(1, onAllNodesWithText(it).fetchSemanticsNodes().size, it) }
  }

  @Test
  fun `banner expires 30 days after it was first offered`() {
    // A plain instance rather than the registered one; it reads the same property keys.
    val provider = GoIftWelcomeRightTabBannerProvider()
    // The first read stores the current time as the shown-at time and returns true.
    assertTrue(provider.shouldShow)
    // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
    val day = 24L * 60 * 60 * 1000
    // Dating the first offer 29 days back keeps it under the 30-day limit, so the banner still
    // shows.
    properties.setValue("go.latest.version.onboarding.shown.at", (System.currentTimeMillis() - 29 * day).toString())
    assertTrue(provider.shouldShow)
    // At 31 days back, now minus shown-at exceeds the limit and shouldShow turns false.
    properties.setValue("go.latest.version.onboarding.shown.at", (System.currentTimeMillis() - 31 * day).toString())
    assertFalse(provider.shouldShow)
  }

  @Test
  fun `banner vectors draw`() {
    val vectors = listOf(GoWelcomeScreenFeaturesTrainerDarkBanner, GoWelcomeScreenFeaturesTrainerLightBanner,
                         Go126FeaturesDarkBanner, Go126FeaturesLightBanner)
    // For each vector, checks that a left-edge pixel is not transparent and keeps the colour at
    // the centre.
    val centres = vectors.map { vector ->
      val bitmap = Bitmap.makeFromImage(render(vector))
      // Pixel (10, 70) lies near the left edge on the vertical midline; non-zero alpha shows the
      // vector drew something there.
      assertNotEquals(0, bitmap.getAlphaf(10, 70), vector.name)
      // (184, 70) is the centre of the 368 by 140 scene.
      bitmap.getColor(184, 70)
    }
    // Only the first two, the dark and light trainer banners, are compared: their centre colours
    // must differ.
    assertNotEquals(centres[0], centres[1])
  }

  /**
   * Renders the vector once into an offscreen 368 by 140 scene and closes the scene after taking
   * the image.
   */
  private fun render(vector: ImageVector) = ImageComposeScene(368, 140).run {
    setContent { Box(Modifier.size(368.dp, 140.dp).paint(rememberVectorPainter(vector))) }
    render().also { close() }
  }
}
