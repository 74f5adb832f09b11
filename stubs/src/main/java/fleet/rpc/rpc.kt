// Stand-in for the host's RPC layer between front end and back end: only the members this project calls.
package fleet.rpc

import kotlin.reflect.KClass

/** An interface the back end serves to the front end. */
interface RemoteApi<M>

/** Marks a remote API interface. */
@Target(AnnotationTarget.CLASS)
annotation class Rpc

/** Names a remote API by its interface. */
class RemoteApiDescriptor<T : RemoteApi<*>>(val apiClass: KClass<T>) {
  override fun equals(other: Any?): Boolean = other is RemoteApiDescriptor<*> && other.apiClass == apiClass
  override fun hashCode(): Int = apiClass.hashCode()
  override fun toString(): String = "RemoteApiDescriptor(${apiClass.qualifiedName})"
}

inline fun <reified T : RemoteApi<*>> remoteApiDescriptor(): RemoteApiDescriptor<T> = RemoteApiDescriptor(T::class)
