/*
 * Builds the Kubernetes cluster settings page as one UI DSL panel of stacked rows. Each subpanel
 * is placed through toCellWithCallbacksBinding. Where a section has a title, it sits in a separate
 * titled separator row just above the subpanel. The ephemeral debug container section appears only
 * when kubectl debug support is enabled at panel creation. The id and help topic are fixed strings
 * the settings framework reads.
 */
package com.intellij.kubernetes.settings

import com.intellij.kubernetes.debug.isKubectlDebugSupportEnabled
import com.intellij.kubernetes.debug.recents.KubectlRecentDebugsSettingsPanel
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.settings.subpanels.KubernetesConfigurationRefreshingSettingsPanel
import com.intellij.kubernetes.settings.subpanels.KubernetesNamespacesSettingsPanel
import com.intellij.kubernetes.settings.subpanels.KubernetesPodShellSettingsPanel
import com.intellij.kubernetes.settings.subpanels.KubernetesProxySettingsTable
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.TitledSeparator
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel

class KubernetesClusterConfigurable(private val project: Project) : BoundConfigurable(KubernetesBundle.message("KubernetesClusterConfigurable.displayName")),
                                                                    ConfigurableWithId,
                                                                    SearchableConfigurable {
  override fun getId(): String {
    return "kubernetes.cluster.configurable.id"
  }

  /**
   * Rows appear top to bottom in call order: refreshing, pod shell, namespaces, optional debug
   * recents, then proxy options.
   */
  override fun createPanel(): DialogPanel {
    return panel {
      // PARENT_GRID aligns this row's cells with the parent grid, so the refreshing and pod shell
      // rows line up column by column.
      row {
        toCellWithCallbacksBinding(KubernetesConfigurationRefreshingSettingsPanel())
      }
        .layout(RowLayout.PARENT_GRID)

      row {
        toCellWithCallbacksBinding(KubernetesPodShellSettingsPanel(project))
      }
        .layout(RowLayout.PARENT_GRID)
        .topGap(TopGap.MEDIUM)

      row {
        cell(TitledSeparator(KubernetesBundle.message("KubernetesViewConfigurable.namespacesRow.title")))
          .resizableColumn()
      }
        .layout(RowLayout.PARENT_GRID)
        .topGap(TopGap.MEDIUM)

      // A small gap keeps this subpanel close to its separator above; unlike the separator row,
      // this row does not join the parent grid.
      row {
        toCellWithCallbacksBinding(KubernetesNamespacesSettingsPanel(project = project))
      }
        .topGap(TopGap.SMALL)

      // Checked once when the panel is built, so a later change to debug support shows only after
      // the page is recreated.
      if (isKubectlDebugSupportEnabled()) {
        row {
          cell(TitledSeparator(KubernetesBundle.message("group.Kubernetes.EphemeralDebugContainer.text")))
            .resizableColumn()
        }
          .layout(RowLayout.PARENT_GRID)
          .topGap(TopGap.MEDIUM)

        row {
          toCellWithCallbacksBinding(KubectlRecentDebugsSettingsPanel(project = project))
        }
          .topGap(TopGap.SMALL)
      }

      row {
        cell(TitledSeparator(KubernetesBundle.message("KubernetesViewConfigurable.kubectl.proxy.custom.options")))
          .resizableColumn()
      }
        .layout(RowLayout.PARENT_GRID)
        .topGap(TopGap.MEDIUM)

      row {
        toCellWithCallbacksBinding(KubernetesProxySettingsTable(project))
      }
        .topGap(TopGap.SMALL)
    }
  }

  override fun getHelpTopic(): String {
    return "Kubernetes"
  }
}
