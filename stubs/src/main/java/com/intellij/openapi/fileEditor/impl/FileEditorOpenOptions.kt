// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.fileEditor.impl

/** How a file is opened in an editor tab. */
data class FileEditorOpenOptions(
  val reuseOpen: Boolean = false,
  val usePreviewTab: Boolean = false,
  val requestFocus: Boolean = false,
)
