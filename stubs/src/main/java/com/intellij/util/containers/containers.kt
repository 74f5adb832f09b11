// Stand-in for the host IDE platform: only the members this project calls.
@file:JvmName("ContainersKt")

package com.intellij.util.containers

fun <T : Any> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}
