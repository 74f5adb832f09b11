/*
 * Builds the general Kubernetes settings page: a tool locations row, then titled groups for
 * configuration files, versions and appearance, each filled by a subpanel through
 * toCellWithCallbacksBinding. Unlike the cluster page, its titles come from group blocks rather
 * than separator rows.
 */
package com.intellij.kubernetes.settings

import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.settings.subpanels.KubernetesAppearanceSettingsPanel
import com.intellij.kubernetes.settings.subpanels.KubernetesConfigurationFilesSettingsPanel
import com.intellij.kubernetes.settings.subpanels.KubernetesToolLocationsPanel
import com.intellij.kubernetes.settings.subpanels.KubernetesVersionsSettingsPanel
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.panel

class KubernetesConfigurable(private val project: Project) : BoundConfigurable(KubernetesBundle.message("KubernetesConfigurable.displayName")),
                                                             ConfigurableWithId,
                                                             SearchableConfigurable {

    /**
     * Fixed id reported to the settings framework; it differs from the cluster page's id, so the
     * two pages stay distinct.
     */
    override fun getId(): String {
        return "kubernetes.configurable.id"
    }

    override fun createPanel(): DialogPanel {
        return panel {
            row {
                // The tool locations and configuration files panels receive the configurable's
                // disposable, so createPanel needs it to be non-null and throws otherwise.
                toCellWithCallbacksBinding(KubernetesToolLocationsPanel(project, disposable!!))
            }

            group(KubernetesBundle.message("KubernetesViewConfigurable.configurationRow.title")) {
                row {
                    toCellWithCallbacksBinding(KubernetesConfigurationFilesSettingsPanel(project, disposable!!))
                }
            }

            group(KubernetesBundle.message("KubernetesViewConfigurable.versionsRow.title")) {
                row {
                    toCellWithCallbacksBinding(KubernetesVersionsSettingsPanel(project = project))
                }
            }

            group(KubernetesBundle.message("KubernetesViewConfigurable.appearanceRow.title")) {
                row {
                    toCellWithCallbacksBinding(KubernetesAppearanceSettingsPanel())
                }
            }
        }
    }

    /**
     * Same help topic as the cluster settings page.
     */
    override fun getHelpTopic(): String {
        return "Kubernetes"
    }
}
