// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.daemon.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/** The document stamp the inlay pass last ran at per editor; clearing it makes the pass run again. */
object InlayHintsPassFactoryInternal {
  @JvmField val LAST_PASS_STAMP: Key<Long> = Key.create("inlay.hints.pass.stamp")

  @JvmStatic
  fun clearModificationStamp(editor: Editor) {
    editor.putUserData(LAST_PASS_STAMP, null)
  }
}
