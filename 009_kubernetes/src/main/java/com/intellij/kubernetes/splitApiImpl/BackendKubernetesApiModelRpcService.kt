/*
 * Finds the backend Kubernetes API model for a project id and cluster context, and reads a
 * resource's state-flow watcher from it. Each step yields null when the project is not found, when
 * no model of the expected type exists, or when the resource is not a watcher.
 */
package com.intellij.kubernetes.splitApiImpl

import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesApiProvider
import com.intellij.kubernetes.api.KubernetesEntity
import com.intellij.kubernetes.api.config.Context
import com.intellij.kubernetes.util.KubernetesStateFlowWatcher
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProjectOrNull
import io.kubernetes.client.common.KubernetesObject

fun getFlowValue(projectId: ProjectId, context: Context, entity: KubernetesEntity<*, *>): KubernetesStateFlowWatcher<out KubernetesObject>?
  = getModel(projectId, context)?.getResource(entity) as? KubernetesStateFlowWatcher<out KubernetesObject>

internal fun getModel(projectId: ProjectId, context: Context) = projectId.findProjectOrNull()
  ?.let(KubernetesApiProvider::getInstance)
  ?.findModel(context) as? KubernetesApiModel
