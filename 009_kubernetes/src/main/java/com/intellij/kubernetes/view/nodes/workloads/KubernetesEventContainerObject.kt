package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.config.Context
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod

/** The source of cluster events: no container, the context stands for it. */
class KubernetesEventContainerObject(val context: Context) :
  KubernetesContainerObject(V1Pod().metadata(V1ObjectMeta().name(context.name)), context.name)

/** The containers of the pod (regular ones, then ephemeral ones) as the views show them. */
fun getPodContainers(context: Context, pod: V1Pod): List<KubernetesContainerObject> =
  (pod.spec?.containers.orEmpty().map { it.name } + pod.spec?.ephemeralContainers.orEmpty().map { it.name })
    .map { KubernetesContainerObject(pod, it) }
