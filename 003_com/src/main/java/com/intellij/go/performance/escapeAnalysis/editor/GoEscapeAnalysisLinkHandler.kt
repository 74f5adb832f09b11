/*
 * Tooltip link references are parsed and passed to GoEscapeAnalysisNavigator, with a flow
 * navigation usage event recorded just before each navigation. References starting with "nav:"
 * carry a path, line and column. All other references carry a path and an offset, optionally
 * followed by a URL-encoded detail. Parsing works from the right end because the path itself may
 * contain colons, and the path is URL-decoded, falling back to the raw text.
 */
package com.intellij.go.performance.escapeAnalysis.editor

import com.intellij.codeInsight.highlighting.TooltipLinkHandler
import com.intellij.go.performance.escapeAnalysis.statistics.GoEscapeAnalysisUsageCollector
import com.intellij.go.performance.escapeAnalysis.statistics.GoEscapeAnalysisUsageCollector.NavigationSource
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

private const val NAV_LINK_PREFIX = "nav:"

private const val NAV_LINK_DELIMITER = ':'

private const val UTF_8 = "UTF-8"

/**
 * Handles clicks on hyperlinks in escape analysis tooltips.
 * Supports navigation to flow lines:
 * - nav:filePath:line:column
 * - filePath:offset
 * - filePath:offset:url-encoded-detail
 */
internal class GoEscapeAnalysisLinkHandler : TooltipLinkHandler() {

  private fun getNavigator(): GoEscapeAnalysisNavigator =
    service<GoEscapeAnalysisNavigator>()

  /**
   * Returns false when the editor has no project or the reference cannot be parsed, and true once
   * navigation has been requested.
   */
  override fun handleLink(refSuffix: String, editor: Editor): Boolean {
    val project = editor.project ?: return false
    if (refSuffix.startsWith(NAV_LINK_PREFIX)) {
      return handleNavLink(refSuffix.removePrefix(NAV_LINK_PREFIX), project)
    }
    return handleOffsetLink(refSuffix, editor, project)
  }

  // nav:filePath:line:column - filePath may contain colons on Windows (C:\path), so parse from end
  private fun handleNavLink(ref: String, project: Project): Boolean {
    val lastColon = ref.lastIndexOf(NAV_LINK_DELIMITER).takeIf { it >= 0 } ?: return false
    val secondLastColon = ref.lastIndexOf(NAV_LINK_DELIMITER, lastColon - 1).takeIf { it >= 0 } ?: return false

    val filePathFromRef = ref.substring(0, secondLastColon)
    val lineFromRef = ref.substring(secondLastColon + 1, lastColon).toIntOrNull() ?: return false
    val columnFromRef = ref.substring(lastColon + 1).toIntOrNull() ?: return false

    GoEscapeAnalysisUsageCollector.triggerNavigationToEditor(project, NavigationSource.FROM_FLOW)
    getNavigator().navigateToLocation(project, decodePath(filePathFromRef), lineFromRef, columnFromRef)
    return true
  }

  // Two formats: offset-only (filePath:offset) or detail (filePath:offset:url-encoded-detail)
  private fun handleOffsetLink(refSuffix: String, editor: Editor, project: Project): Boolean {
    // A reference with no colon at all is rejected.
    val lastColon = refSuffix.lastIndexOf(NAV_LINK_DELIMITER).takeIf { it >= 0 } ?: return false

    // Determine if this is offset-only or offset+detail format
    val isOffsetOnly = refSuffix.substring(lastColon + 1).toIntOrNull() != null

    // If the text after the last colon is an integer, it is the offset. Otherwise it is the
    // detail, and the offset lies between the two last colons. For example, "/x.go:40:a%20b" gives
    // path "/x.go", offset 40 and detail "a b".
    val (offsetVal, detailVal, filePathRaw) = if (isOffsetOnly) {
      val Prefix = refSuffix.substring(0, lastColon)
      Triple(refSuffix.substring(lastColon + 1).toInt(), "", Prefix)
    } else {
      val detailPrefix = refSuffix.substring(0, lastColon)
      val firstColon = detailPrefix.lastIndexOf(NAV_LINK_DELIMITER).takeIf { it >= 0 } ?: return false

      val offsetVal = detailPrefix.substring(firstColon + 1).toIntOrNull() ?: return false
      val filePathVal = detailPrefix.substring(0, firstColon)
      val encodedDetail = refSuffix.substring(lastColon + 1)

      // If the detail cannot be decoded, for example because of a malformed percent escape, the
      // encoded text is used as is.
      val detail = try {
        URLDecoder.decode(encodedDetail, UTF_8)
      } catch (e: Exception) {
        encodedDetail
      }
      Triple(offsetVal, detail, filePathVal)
    }

    val filePath = decodePath(filePathRaw)

    GoEscapeAnalysisUsageCollector.triggerNavigationToEditor(project, NavigationSource.FROM_FLOW)

    // When the navigator cannot open the path, the offset is applied to the editor the link was
    // clicked in.
    val canNavigateToFile = getNavigator().canNavigateToFile(project, filePath)
    if (canNavigateToFile) {
      getNavigator().navigateToOffset(project, filePath, offsetVal)
    } else {
      getNavigator().navigateToOffset(editor, offsetVal)
    }

    // Detail navigation runs after the offset navigation, and only when a detail was present.
    if (detailVal.isNotEmpty()) {
      getNavigator().navigateToDetail(project, detailVal)
    }

    return true
  }

  /**
   * Decoding also turns '+' into spaces, and a malformed path is returned unchanged.
   */
  private fun decodePath(rawFilePath: String): String =
    try {
      URLDecoder.decode(rawFilePath, StandardCharsets.UTF_8)
    } catch (e: Exception) {
      rawFilePath
    }
}
