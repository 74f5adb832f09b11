// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeInsight.hints.settings.language

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

/** Marks the preview editor of the inlay settings. */
val SETTINGS_EDITOR_MARKER: Key<Boolean> = Key.create("inlay.settings.editor")

fun isInlaySettingsEditor(editor: Editor): Boolean = editor.getUserData(SETTINGS_EDITOR_MARKER) == true
