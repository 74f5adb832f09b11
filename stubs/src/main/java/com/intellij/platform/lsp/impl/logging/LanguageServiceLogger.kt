// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.platform.lsp.impl.logging

import com.intellij.openapi.diagnostic.Logger

/** Writes one server connection's traffic to the debug log. */
class LanguageServiceLogger(val name: String) {
  private val log = Logger.getInstance("#lsp.")

  fun logInbound(message: String) = log.debug("<-- ")
  fun logOutbound(message: String) = log.debug("--> ")
  fun logError(message: String) = log.debug("!!! ")
}

class LanguageServiceLoggerService {
  private val connected = java.util.concurrent.ConcurrentHashMap.newKeySet<LanguageServiceLogger>()

  fun connect(name: String): LanguageServiceLogger = LanguageServiceLogger(name).also { connected += it }

  fun disconnect(logger: LanguageServiceLogger) {
    connected -= logger
  }

  companion object {
    private val instance = LanguageServiceLoggerService()

    /** On when the system property lsp.debug.log is true. */
    @JvmStatic
    fun isDebugLogEnabled(): Boolean = System.getProperty("lsp.debug.log") == "true"

    @JvmStatic
    fun getInstance(): LanguageServiceLoggerService = instance
  }
}
