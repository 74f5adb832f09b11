/*
 * Keeps pods in the given namespace whose job-name label matches jobName.
 */
package com.intellij.kubernetes.inlays

import io.kubernetes.client.openapi.models.V1Pod

fun filterJobPods(pods: List<V1Pod>, namespace: String, jobName: String): List<V1Pod> =
  pods.filter {
    // Pods with no namespace are treated as being in "default".
    val podNamespace = it.metadata?.namespace ?: "default"
    val podJobName = it.metadata?.labels?.get("job-name")
    podNamespace == namespace && podJobName == jobName
  }
