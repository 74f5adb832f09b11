package com.intellij.kubernetes.telepresence.debugWithTelepresence

/** Where the Telepresence connection to a cluster stands. */
internal enum class ConnectionStatus {
  DISCONNECTED,
  CONNECTING,
  CONNECTED,
  FAILED,
}
