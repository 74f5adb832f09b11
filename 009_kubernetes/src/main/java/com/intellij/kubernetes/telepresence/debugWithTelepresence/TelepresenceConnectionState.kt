/*
 * Immutable record of a connection's context, namespace and status; copy keeps the context and
 * namespace and replaces only the status.
 */
package com.intellij.kubernetes.telepresence.debugWithTelepresence

import com.intellij.kubernetes.api.config.Context

internal class TelepresenceConnectionState(val context: Context, val namespace: String, val connectionStatus: ConnectionStatus) {
  fun copy(newConnectionStatus: ConnectionStatus): TelepresenceConnectionState =
    TelepresenceConnectionState(context, namespace, newConnectionStatus)
}
