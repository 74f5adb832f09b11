package com.intellij.kubernetes.view.ui

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize

/** The path typed into [field], trimmed; null when it is blank. */
fun getPath(field: TextFieldWithBrowseButton): String? = field.text.trim().nullize()

/** Shows [text] in [field] while it is empty. */
fun setEmptyText(field: TextFieldWithBrowseButton, text: String) {
  (field.textField as? JBTextField)?.emptyText?.text = text
}

/** Shows [text] in this field while it is empty. */
@JvmName("setEmptyTextOf")
fun TextFieldWithBrowseButton.setEmptyText(text: String) = setEmptyText(this, text)
