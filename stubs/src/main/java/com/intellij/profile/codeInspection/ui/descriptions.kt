// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("DescriptionEditorPaneKt")

package com.intellij.profile.codeInspection.ui

import javax.swing.JEditorPane

/** Shows the HTML [text]; the stand-in host has no code highlighter, so code samples stay plain. */
fun JEditorPane.readHTMLWithCodeHighlighting(text: String, language: String?) {
  this.text = text
  caretPosition = 0
}
