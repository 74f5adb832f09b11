package com.intellij.kubernetes.view.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/** How logs are read and saved: ANSI codes dropped, timestamps in file names, where downloads go. */
@Service(Service.Level.APP)
class KubernetesLogsSettings {
  var dropAnsi: Boolean = true
  var timestampedLogName: Boolean = true
  /** The folder downloaded logs go to; null means ask each time. */
  var downloadPath: String? = null
  var maxCacheLogSize: Int = 10_000
  var logEditorUpdateDebounce: Int = 300
  /** Whether each download asks for its folder instead of using [downloadPath]. */
  var askWhereToDownload: Boolean = true
  /** Whether cluster events open in an editor rather than in the Services view. */
  var openEventLogsInEditor: Boolean = true
  /** The log columns shown by default. */
  var showTimestamp: Boolean = true
  var showSource: Boolean = true
  var showMessage: Boolean = true

  companion object {
    @JvmStatic
    fun getInstance(): KubernetesLogsSettings = service()
  }
}
