package com.intellij.kubernetes

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** The project's query service: sources through [KubernetesResolver], the cluster through the API provider. */
internal class KubernetesClusterQueryServiceImpl(project: Project, coroutineScope: CoroutineScope)
  : KubernetesClusterQueryService(project, coroutineScope)
