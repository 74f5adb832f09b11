package com.intellij.lang.typescript.editing

import com.intellij.lang.typescript.compiler.InlayHintsPreferences

@Volatile
private var inlayHintsPreferences = InlayHintsPreferences()

/** The inlay hints the user turned on for TypeScript. */
fun getInlayHintsPreferences(): InlayHintsPreferences = inlayHintsPreferences

fun setInlayHintsPreferences(preferences: InlayHintsPreferences) {
  inlayHintsPreferences = preferences
}
