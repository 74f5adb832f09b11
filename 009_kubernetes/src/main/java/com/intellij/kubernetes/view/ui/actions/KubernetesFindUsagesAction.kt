/*
 * Runs Find Usages on a Kubernetes resource, or on one entry of a map-like resource, picked in the
 * Kubernetes view. update shows the action only when a project and a resource are present, and the
 * non-null assertions in actionPerformed rely on that. actionPerformed logs the trigger, builds an
 * in-cluster element tied to the backend API model and hands it to FindManager.
 */
package com.intellij.kubernetes.view.ui.actions

import com.intellij.find.FindManager
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.references.InClusterElement
import com.intellij.kubernetes.references.InClusterMapResourceEntryElement
import com.intellij.kubernetes.references.InClusterResourceElement
import com.intellij.kubernetes.references.KubernetesMapResourceEntryReference
import com.intellij.kubernetes.references.KubernetesResourceInfo
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class KubernetesFindUsagesAction : AnAction() {

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = (e.project != null && getKubernetesResourceOrNull(e) != null)
    }

    /**
     * update is called on a background thread, so the resource lookup it does must not need the UI
     * thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project!!
        KubernetesUsageTriggerCollector.ACTION_TRIGGERED_EVENT.log(project, "find-usages");

        val resource = getKubernetesResource(e)
        val apiModel = e.getBackendApiModel()!!
        val resourceInfo = KubernetesResourceInfo(resource.kind, resource.metadata.name!!, resource.metadata.namespace)
        val entryInfoId = e.getData(KUBERNETES_ENTRY_INFO_ID)
        // A map entry id in the data context narrows the search to that one entry; without it, the
        // whole resource is searched.
        val usagesElement: InClusterElement = if (entryInfoId != null) {
            val entryInfo = KubernetesMapResourceEntryReference.MapEntryInfo(resourceInfo, entryInfoId)
            InClusterMapResourceEntryElement.forFindUsages(apiModel, entryInfo)
        } else {
            InClusterResourceElement.forFindUsages(apiModel, resourceInfo)
        }
        FindManager.getInstance(project).findUsages(usagesElement)
    }
}
