/*
 * Checks the provider class registered under the dialogBackgroundImageProvider extension point.
 * The dark islands, dark and light themes each get a distinct SVG, and the light theme ignores the
 * islands flag.
 */
package com.selradex

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.wm.impl.DialogBackgroundImageProviderBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GoLandDialogBackgroundImageProviderTest {
  @Test
  fun `islands dark, dark and light themes each get their own image, light whatever islands`() {
    val provider = ExtensionPointName<DialogBackgroundImageProviderBase>("com.intellij.dialogBackgroundImageProvider")
      .findExtensionOrFail(GoLandDialogBackgroundImageProvider::class.java)
    // Pairs are (dark, islands). A null URL fails the test through !!.
    val images = listOf(true to true, true to false, false to false).map { (dark, islands) -> provider.getImageUrl(dark, islands)!!.readText() }
    // Three distinct file contents mean that no two of these themes share an image.
    assertEquals(3, images.toSet().size)
    assertTrue(images.all { it.startsWith("<svg") })
    assertEquals(provider.getImageUrl(false, false), provider.getImageUrl(false, true))
  }
}
