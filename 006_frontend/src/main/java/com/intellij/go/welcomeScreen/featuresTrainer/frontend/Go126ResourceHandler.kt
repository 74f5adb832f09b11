/*
 * Serves the feature-tour page and its assets to an embedded HTML editor from classpath resources
 * under /html, for URIs with the "go-features" scheme. shouldInterceptRequest claims only that
 * scheme with an empty or localhost host, and handleResourceRequest then routes by path.
 * /index.html gets the themed feature page and any other path is looked up under /html. A missing
 * resource answers NotFound rather than throwing.
 */
package com.intellij.go.welcomeScreen.featuresTrainer.frontend

import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider
import com.intellij.util.HtmlVisionHelper
import com.intellij.util.ui.StartupUiUtil
import java.io.InputStream
import java.nio.file.Paths
import kotlin.io.path.extension

internal object Go126ResourceHandler : HTMLEditorProvider.ResourceHandler {
  override fun shouldInterceptRequest(request: HTMLEditorProvider.ResourceHandler.ResourceRequest): Boolean {
    val uri = request.uri
    return uri.scheme.equals("go-features", ignoreCase = true) &&
           (uri.host.isNullOrEmpty() || uri.host == "localhost")
  }

  override suspend fun handleResourceRequest(
    request: HTMLEditorProvider.ResourceHandler.ResourceRequest,
  ): HTMLEditorProvider.ResourceHandler.ResourceResponse {
    // An absent, empty or bare "/" path has no default page and answers NotFound.
    val path = request.uri.path?.takeIf { it.isNotEmpty() && it != "/" }
      ?: return HTMLEditorProvider.ResourceHandler.ResourceResponse.NotFound
    return if (path == "/index.html") serveHtml() else serveResource("/html$path")
  }

  private fun serveHtml(): HTMLEditorProvider.ResourceHandler.ResourceResponse {
    val resourcePath = "/html/go126-features.html"
    // The whole template is read into memory so the placeholder can be replaced before any bytes
    // are sent.
    val html = javaClass.getResourceAsStream(resourcePath)?.bufferedReader()?.use { it.readText() }
               ?: return HTMLEditorProvider.ResourceHandler.ResourceResponse.NotFound
    // The theme is read from the IDE each time the page is served, so a reload picks up a theme
    // switch.
    val theme = if (StartupUiUtil.isDarkTheme()) "dark" else "light"
    // The page template carries a theme placeholder that is filled in before serving
    val processed = html.replace("\$__VISION_PAGE_SETTINGS_THEME__\$", theme)
    return HTMLEditorProvider.ResourceHandler.ResourceResponse.HandleResource(
      object : HTMLEditorProvider.ResourceHandler.Resource {
        override val mimeType = "text/html"
        // Each call builds a fresh stream over the already processed text.
        override suspend fun getResourceStream(): InputStream = processed.byteInputStream()
      }
    )
  }

  private fun serveResource(resourcePath: String): HTMLEditorProvider.ResourceHandler.ResourceResponse {
    val stream = javaClass.getResourceAsStream(resourcePath)
                 ?: return HTMLEditorProvider.ResourceHandler.ResourceResponse.NotFound
    val extension = Paths.get(resourcePath).extension
    // An extension with no known MIME type falls back to the generic binary type.
    val mime = HtmlVisionHelper.getMIMEType(extension).ifEmpty { "application/octet-stream" }
    return HTMLEditorProvider.ResourceHandler.ResourceResponse.HandleResource(
      object : HTMLEditorProvider.ResourceHandler.Resource {
        override val mimeType = mime
        override suspend fun getResourceStream(): InputStream = stream
      }
    )
  }
}
