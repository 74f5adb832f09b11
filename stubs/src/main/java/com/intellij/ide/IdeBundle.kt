// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.ide

import java.text.MessageFormat

/** The platform's own messages that this project shows. */
object IdeBundle {
  private val messages = mapOf("title.open.project" to "Open File or Project",
    "plugins.configurable.enabled" to "Enabled", "settings.file.color.column.color" to "Color")

  @JvmStatic
  fun message(key: String, vararg params: Any): String =
    messages[key]?.let { MessageFormat.format(it, *params) } ?: "!$key!"
}
