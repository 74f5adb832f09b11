/*
 * Shows each Scope by its display name in a table combo box that opens for editing on one click.
 */
package com.intellij.kubernetes.settings

import com.intellij.openapi.ui.ComboBoxTableRenderer

internal class ScopeRenderer(scopes: Array<Scope>) : ComboBoxTableRenderer<Scope>(scopes) {
  init {
    // start editing on a single click
    withClickCount(1)
  }

  override fun getTextFor(value: Scope): String {
    return value.displayName
  }
}
