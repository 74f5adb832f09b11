package com.intellij.kubernetes.api.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/**
 * A pattern that highlights the log lines it matches: in bold or italic and in the colour of the
 * light theme ([fgRgb]) or the dark one ([fgRgbDark]). Disabled patterns highlight nothing.
 */
data class LogHighlightingPattern(
  val enabled: Boolean = true,
  val pattern: String = "",
  val bold: Boolean = false,
  val italic: Boolean = false,
  val fgRgb: Int = 0x000000,
  val fgRgbDark: Int = 0xBBBBBB,
)

/** The patterns the logs start with, and the restore-defaults button brings back. */
val kubernetesLogsHighlightingPatterns: List<LogHighlightingPattern> = listOf(
  LogHighlightingPattern(pattern = "\\b(ERROR|FATAL|Exception)\\b", bold = true, fgRgb = 0xC7222D, fgRgbDark = 0xFF6B68),
  LogHighlightingPattern(pattern = "\\bWARN(ING)?\\b", fgRgb = 0xA36B00, fgRgbDark = 0xE0B454),
  LogHighlightingPattern(pattern = "\\b(DEBUG|TRACE)\\b", italic = true, fgRgb = 0x808080, fgRgbDark = 0x8C8C8C),
)

/** Log settings of the IDE: the highlighting patterns of pod logs. */
@Service(Service.Level.APP)
class KubernetesLogsGlobalSettings {
  var logsHighlighters: List<LogHighlightingPattern> = kubernetesLogsHighlightingPatterns

  companion object {
    @JvmStatic
    fun getInstance(): KubernetesLogsGlobalSettings = service()
  }
}
