/*
 * Settings subpanel that shows one radio button per floating-toolbar visibility value. The button
 * group is bound to floatingToolbarVisibility, whose getter reads the backend's current visibility
 * flow value and whose setter logs a usage event and then stores the choice. isModified, apply and
 * reset defer to the inner DialogPanel, which compares, writes and reloads through that binding.
 */
package com.intellij.kubernetes.settings.subpanels

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarSettingsBackend
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.kubernetes.editor.floatingToolbar.toPopupItemText
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import java.awt.BorderLayout

class KubernetesAppearanceSettingsPanel : KubernetesSettingsPanel(BorderLayout()) {

  var floatingToolbarVisibility: KubernetesFloatingToolbarVisibility
    get() = KubernetesFloatingToolbarSettingsBackend.getInstance().visibilityFlow.value
    set(value) {
      // The when is exhaustive over the enum, so a new visibility value will not compile until it
      // gets an event id here.
      val newVisibilityId: String = when (value) {
        KubernetesFloatingToolbarVisibility.ALWAYS -> "always"
        KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT -> "on-mouse-move"
        KubernetesFloatingToolbarVisibility.NEVER -> "never"
      }
      // The event is logged before the backend is updated, tagged as coming from the settings
      // page.
      KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_CHANGE_VISIBILITY_EVENT.log(newVisibilityId, "via-settings-page")
      KubernetesFloatingToolbarSettingsBackend.getInstance().setVisibility(value)
    }

  private val innerPanel: DialogPanel = panel {
    buttonsGroup {
      row(KubernetesBundle.message("floating.toolbar.visibility.settings.dialog.property.name")) {
        // Buttons follow enum declaration order, each labelled with the same text the toolbar
        // popup uses.
        KubernetesFloatingToolbarVisibility.entries.forEach { radioButton(text = it.toPopupItemText(), it) }
      }.layout(RowLayout.INDEPENDENT)
    }.bind(::floatingToolbarVisibility.toMutableProperty(), KubernetesFloatingToolbarVisibility::class.java)
  }

  init {
    add(innerPanel)
  }

  override fun isModified(): Boolean = innerPanel.isModified()

  override fun apply() = innerPanel.apply()

  override fun reset() = innerPanel.reset()
}
