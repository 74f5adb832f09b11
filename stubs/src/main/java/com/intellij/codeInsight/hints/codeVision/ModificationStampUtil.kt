// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.hints.codeVision

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/** The document stamp code vision last computed an editor at; clearing it makes code vision compute again. */
object ModificationStampUtil {
  @JvmField val LAST_COMPUTED_STAMP: Key<Long> = Key.create("code.vision.last.computed.stamp")

  @JvmStatic
  fun clearModificationStamp(editor: Editor) {
    editor.putUserData(LAST_COMPUTED_STAMP, null)
  }
}
