// Stand-in for the host's RPC layer between front end and back end: only the members this project calls.
package com.intellij.platform.rpc.backend

import com.intellij.openapi.extensions.ExtensionPointName
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor

/** Registers the back end's implementations of remote APIs (read from plugin.xml). */
interface RemoteApiProvider {
  fun Sink.remoteApis()

  /** Takes each remote API with a factory of its implementation. */
  interface Sink {
    fun <T : RemoteApi<Unit>> remoteApi(descriptor: RemoteApiDescriptor<T>, implementation: () -> T)
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<RemoteApiProvider> = ExtensionPointName("com.intellij.platform.rpc.backend.remoteApiProvider")

    /** The implementations of every registered provider by their API, each made by its factory. */
    fun collect(providers: List<RemoteApiProvider> = EP_NAME.extensionList): Map<RemoteApiDescriptor<*>, () -> RemoteApi<Unit>> {
      val result = LinkedHashMap<RemoteApiDescriptor<*>, () -> RemoteApi<Unit>>()
      val sink = object : Sink {
        override fun <T : RemoteApi<Unit>> remoteApi(descriptor: RemoteApiDescriptor<T>, implementation: () -> T) {
          check(result.put(descriptor, implementation) == null) { "$descriptor registered twice" }
        }
      }
      for (provider in providers) with(provider) { sink.remoteApis() }
      return result
    }
  }
}
