// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeWithMe

/** Who a request comes from when several clients share an IDE; the stand-in host has the local one only. */
data class ClientId(val value: String) {
  companion object {
    private val LOCAL = ClientId("Host")

    val currentOrNull: ClientId? get() = LOCAL
  }
}
