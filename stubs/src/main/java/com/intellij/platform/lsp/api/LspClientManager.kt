// Stand-in for the host IDE platform's LSP client API: only the members this project calls.
package com.intellij.platform.lsp.api

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.platform.lsp.impl.LspClientImpl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The LSP clients of a project, one per integration provider, and the listeners told about them. */
class LspClientManager private constructor(private val project: Project) {
  private val clients = ConcurrentHashMap<Class<out LspIntegrationProvider>, LspClientImpl>()
  private val descriptors = ConcurrentHashMap<Class<out LspIntegrationProvider>, LspClientDescriptor>()
  internal val listeners = CopyOnWriteArrayList<LspClientManagerListener>()

  fun getClients(providerClass: Class<out LspIntegrationProvider>): Collection<LspClient> = listOfNotNull(clients[providerClass])

  fun addListener(listener: LspClientManagerListener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable) { listeners -= listener }
  }

  /** Starts the provider's server from [descriptor] unless one is already there. */
  fun ensureServerStarted(providerClass: Class<out LspIntegrationProvider>, descriptor: LspClientDescriptor): LspClientImpl {
    descriptors[providerClass] = descriptor
    return clients.computeIfAbsent(providerClass) { LspClientImpl(project, descriptor, this).also { it.start() } }
  }

  /** Stops the provider's server; the next request starts a new one. */
  fun stopAndRestartClientsIfNeeded(providerClass: Class<out LspIntegrationProvider>) {
    val client = clients.remove(providerClass) ?: return
    client.stop()
    descriptors[providerClass]?.let { ensureServerStarted(providerClass, it) }
  }

  companion object {
    private val managers = ConcurrentHashMap<Project, LspClientManager>()

    @JvmStatic
    fun getInstance(project: Project): LspClientManager = managers.computeIfAbsent(project) { p ->
      LspClientManager(p).also { manager ->
        Disposer.register(p) {
          managers.remove(p)
          manager.clients.values.forEach { it.stop() }
        }
      }
    }
  }
}
