/*
 * Lists the project and global settings scopes, and a table column base that shows and edits each
 * row's scope through one shared combo-box ScopeRenderer, sized to fit the longest display name.
 */
package com.intellij.kubernetes.settings

import com.intellij.icons.AllIcons
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI

import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

internal enum class Scope(private val key: String) {

  PROJECT("Scope.Project.displayName"),
  GLOBAL("Scope.Global.displayName");

  abstract class ColumnInfoBase<Item> : ColumnInfo<Item, Scope>(KubernetesBundle.message("Scope.Column.name")) {
    /**
     * One renderer holding every scope serves as both renderer and editor for all rows.
     */
    private val renderer = let {
      val scopes = values()
      ScopeRenderer(scopes)
    }

    final override fun isCellEditable(item: Item?): Boolean = true

    final override fun getRenderer(item: Item?): TableCellRenderer = renderer

    final override fun getEditor(item: Item?): TableCellEditor = renderer

    override fun getMaxStringValue(): String = values().maxBy { it.displayName.length }.displayName

    /**
     * Leaves room for the drop-down arrow icon plus a 4-pixel scaled gap.
     */
    override fun getAdditionalWidth(): Int = JBUI.scale(4) + AllIcons.General.ArrowDown.getIconWidth()
  }

  internal val displayName: String
    get() = KubernetesBundle.message(key)
}
