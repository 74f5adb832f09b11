/*
 * Base Swing panel for settings sub-panels that report, apply and reset their edits.
 */
package com.intellij.kubernetes.settings.subpanels

import java.awt.LayoutManager
import javax.swing.JPanel

abstract class KubernetesSettingsPanel(layout: LayoutManager) : JPanel(layout) {

  abstract fun isModified(): Boolean

  abstract fun apply()

  abstract fun reset()

}
