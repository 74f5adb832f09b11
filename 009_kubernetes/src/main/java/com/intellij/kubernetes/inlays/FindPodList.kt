/*
 * Wraps the first pod matching name and namespace (a missing namespace means "default") in a list,
 * or returns an empty list.
 */
package com.intellij.kubernetes.inlays

import io.kubernetes.client.openapi.models.V1Pod

fun findPodList(pods: List<V1Pod>, name: String, namespace: String): List<V1Pod> =
  pods.find { it.metadata?.name == name && it.metadata?.namespace ?: "default" == namespace }?.let(::listOf) ?: emptyList()
