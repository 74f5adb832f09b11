// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.codeWithMe

/** Who a request comes from when several clients share an IDE; the stand-in host has the local one only. */
data class ClientId(val value: String) {
  companion object {
    private val LOCAL = ClientId("Host")

    val currentOrNull: ClientId? get() = LOCAL

    @JvmStatic
    val current: ClientId get() = LOCAL

    /** Runs the code up to the token's close as [clientId]; the stand-in host has only the local client. */
    @JvmStatic
    fun withClientId(clientId: ClientId?): com.intellij.openapi.application.AccessToken = com.intellij.openapi.application.AccessToken.EMPTY_ACCESS_TOKEN
  }
}
