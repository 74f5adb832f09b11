// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.codeVision.ui.model

import com.intellij.codeInsight.codeVision.CodeVisionEntry
import com.intellij.openapi.editor.Editor
import javax.swing.Icon

/** A lens that shows [text]. */
open class TextCodeVisionEntry(val text: String, providerId: String, icon: Icon? = null) : CodeVisionEntry(providerId, icon, text)

/** A lens that acts itself when clicked. */
interface CodeVisionPredefinedActionEntry {
  fun onClick(editor: Editor)
}
