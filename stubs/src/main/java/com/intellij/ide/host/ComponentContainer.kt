// Stand-in for the host IDE platform: the service container of the application and of a project.
package com.intellij.ide.host

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.util.concurrent.ConcurrentHashMap

/** Creates each service on first request: a plugin.xml entry of this level, or a class marked @Service. */
abstract class ComponentContainer(private val level: String) : UserDataHolderBase(), ComponentManager {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  @Volatile
  private var disposed = false

  /** The scope handed to services that take one; cancelled on dispose. */
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  override fun <T : Any?> getService(serviceClass: Class<T>): T? {
    services[serviceClass]?.let { return serviceClass.cast(it) }
    synchronized(this) {
      services[serviceClass]?.let { return serviceClass.cast(it) }
      val implementation = PluginDescriptors.serviceImplementation(level, serviceClass.name)
                           ?: serviceClass.name.takeIf { serviceClass.isAnnotationPresent(Service::class.java) }
                           ?: return null
      val service = PluginDescriptors.instantiate(implementation, this)
      services[serviceClass] = service
      if (service is Disposable) Disposer.register(this, service)
      return serviceClass.cast(service)
    }
  }

  override fun <T : Any?> getServiceIfCreated(serviceClass: Class<T>): T? = services[serviceClass]?.let { serviceClass.cast(it) }

  /** Puts a service in place of the one the container would create (tests). */
  fun <T : Any> replaceService(serviceClass: Class<T>, service: T) {
    services[serviceClass] = service
  }

  override fun isDisposed(): Boolean = disposed

  override fun dispose() {
    if (disposed) return
    disposed = true
    coroutineScope.cancel()
    Disposer.dispose(this)
  }
}
