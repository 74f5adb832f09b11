/*
 * Defines the ids and help topic shared by the Kubernetes settings pages, and a row helper that
 * embeds a settings panel as a full-width cell.
 */
package com.intellij.kubernetes.settings

import com.intellij.kubernetes.settings.subpanels.KubernetesSettingsPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

const val KUBERNETES_CONFIGURABLE_ID = "kubernetes.configurable.id"
const val KUBERNETES_CLUSTER_CONFIGURABLE_ID = "kubernetes.cluster.configurable.id"
const val KUBERNETES_SCHEMAS_CONFIGURABLE_ID = "kubernetes.schemas.configurable.id"
const val KUBERNETES_LOGS_CONFIGURABLE_ID = "kubernetes.logs.configurable.id"

const val KUBERNETES_SETTINGS_HELP_TOPIC_ID = "Kubernetes"

/**
 * Wires apply, reset and isModified to the panel's own methods so the enclosing dialog panel
 * drives them.
 */
internal fun Row.toCellWithCallbacksBinding(panel: KubernetesSettingsPanel) : Cell<KubernetesSettingsPanel> {
    return cell(panel)
      .align(AlignX.FILL)
      .onApply(panel::apply)
      .onReset(panel::reset)
      .onIsModified(panel::isModified)
}
