package com.intellij.kubernetes.view.nodes.workloads

import com.intellij.kubernetes.api.config.Context
import io.kubernetes.client.openapi.models.V1ObjectMeta
import io.kubernetes.client.openapi.models.V1Pod

/** The source of cluster events: no container, the context stands for it. */
class KubernetesEventContainerObject(val context: Context) :
  KubernetesContainerObject(V1Pod().metadata(V1ObjectMeta().name(context.name)), context.name)
