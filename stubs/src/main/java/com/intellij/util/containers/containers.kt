// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("ContainersKt")

package com.intellij.util.containers

/** The set of what [transform] makes of each element. */
inline fun <T, R> Collection<T>.mapSmartSet(transform: (T) -> R): Set<R> = mapTo(LinkedHashSet(size), transform)

fun <T : Any> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}
