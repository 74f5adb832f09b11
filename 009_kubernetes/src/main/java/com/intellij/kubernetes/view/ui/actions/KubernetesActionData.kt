package com.intellij.kubernetes.view.ui.actions

import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import io.kubernetes.client.common.KubernetesObject

/** The cluster resource selected in the services view. */
val KUBERNETES_RESOURCE: DataKey<KubernetesObject> = DataKey.create("Kubernetes.Resource")

/** The API model of the cluster the selection belongs to. */
val KUBERNETES_API_MODEL: DataKey<KubernetesApiModelInterface> = DataKey.create("Kubernetes.ApiModel")

/** The key of the selected entry of a map resource (ConfigMap, Secret). */
val KUBERNETES_ENTRY_INFO_ID: DataKey<String> = DataKey.create("Kubernetes.EntryInfoId")

fun getKubernetesResourceOrNull(e: AnActionEvent): KubernetesObject? = e.getData(KUBERNETES_RESOURCE)

fun getKubernetesResource(e: AnActionEvent): KubernetesObject = e.getRequiredData(KUBERNETES_RESOURCE)

fun AnActionEvent.getBackendApiModel(): KubernetesApiModelInterface? = getData(KUBERNETES_API_MODEL)
