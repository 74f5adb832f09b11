/*
 * Tests the handler that serves the Go features page over the go-features scheme. It checks that
 * index.html comes back as HTML with its theme placeholder replaced according to the panel
 * background. It also checks that another page path is served, that unknown paths are not found,
 * and which URIs the handler intercepts.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider.ResourceHandler.ResourceRequest
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider.ResourceHandler.ResourceResponse
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color
import java.net.URI
import javax.swing.UIManager

class Go126ResourceHandlerTest {
  /**
   * Runs the suspending handler to completion on the test thread.
   */
  private fun serve(uri: String): ResourceResponse = runBlocking { Go126ResourceHandler.handleResourceRequest(ResourceRequest(URI(uri))) }

  private fun page(): String = runBlocking {
    // The cast fails the test if index.html is not served as a resource.
    val resource = (serve("go-features://localhost/index.html") as ResourceResponse.HandleResource).resource
    assertEquals("text/html", resource.mimeType)
    resource.getResourceStream().reader().readText()
  }

  @Test
  fun `features page is served with the theme filled in`() {
    // The panel background is saved and put back in finally, because the handler derives the page
    // theme from it and other tests share UIManager.
    val background = UIManager.get("Panel.background")
    try {
      UIManager.put("Panel.background", Color(0xF2F2F2))
      assertTrue(page().contains("data-theme=\"light\""))
      // A dark background must yield the dark theme, with no theme placeholder left in the page.
      UIManager.put("Panel.background", Color(0x1E1F22))
      val dark = page()
      assertTrue(dark.contains("data-theme=\"dark\""))
      assertFalse(dark.contains("__VISION_PAGE_SETTINGS_THEME__"))
    }
    finally {
      UIManager.put("Panel.background", background)
    }
  }

  @Test
  fun `other paths map under html and unknown ones are not found`() {
    val raw = serve("go-features://localhost/go126-features.html") as ResourceResponse.HandleResource
    assertEquals("text/html", raw.resource.mimeType)
    assertEquals(ResourceResponse.NotFound, serve("go-features://localhost/missing.css"))
    // An empty path is not found either, so only named files are served.
    assertEquals(ResourceResponse.NotFound, serve("go-features://localhost/"))
    // An empty host is intercepted like localhost; another host or another scheme is not.
    assertTrue(Go126ResourceHandler.shouldInterceptRequest(ResourceRequest(URI("go-features:///index.html"))))
    assertFalse(Go126ResourceHandler.shouldInterceptRequest(ResourceRequest(URI("go-features://other/index.html"))))
    assertFalse(Go126ResourceHandler.shouldInterceptRequest(ResourceRequest(URI("https://localhost/index.html"))))
  }
}
