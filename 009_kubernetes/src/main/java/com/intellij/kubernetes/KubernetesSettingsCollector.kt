/*
 * Reports project usage statistics under the event group kubernetes.settings, version 7. For each
 * project it sends the API version from the project settings, and the number of namespaces in the
 * global and in the project API settings, each bucketed by RoundedInt.
 */
package com.intellij.kubernetes

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.kubernetes.api.settings.KubernetesApiGlobalSettings
import com.intellij.kubernetes.api.settings.KubernetesApiProjectSettings
import com.intellij.kubernetes.config.KubernetesProjectSettings
import com.intellij.openapi.project.Project

internal class KubernetesSettingsCollector : ProjectUsagesCollector() {

    /**
     * Both events are registered on this group, so any change to their names or fields changes the
     * group's schema.
     */
    private val GROUP = EventLogGroup("kubernetes.settings", 7)
    private val VERSION: EventId1<String?> = GROUP.registerEvent("k8sVersion", EventFields.Version)
    private val NAMESPACES_IN_SETTINGS: EventId2<Int, Int> = GROUP.registerEvent("namespaces.count.used", EventFields.RoundedInt("global"), EventFields.RoundedInt("in_project"))

    /**
     * Each call builds both metrics from the current settings instances. The namespace counts are
     * the sizes of the namespaces collections.
     */
    override fun getMetrics(project: Project): Set<MetricEvent> = setOf(
        VERSION.metric(KubernetesProjectSettings.getInstance(project).state.apiVersion),
        NAMESPACES_IN_SETTINGS.metric(KubernetesApiGlobalSettings.getInstance().namespaces.size, KubernetesApiProjectSettings.getInstance(project).namespaces.size)
    )

    override fun getGroup() = GROUP

    /**
     * Asks the collector framework to call getMetrics under read access.
     */
    override fun requiresReadAccess(): Boolean = true
}
